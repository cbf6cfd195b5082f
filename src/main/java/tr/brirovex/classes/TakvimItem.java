/*
 * Holds one calendar race entry as eight strings, set once and returned by getters, and is
 * Serializable so it can be written to an object stream.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class TakvimItem implements Serializable {
	/**
	 * race_details is declared first but is the last constructor parameter, so the field order
	 * does not show the argument order.
	 */
	private String race_details;
	private String race_id;
	  private String race_title;
	  private String race_car_ablem;
	  /**
	   * The date and time are one unparsed string.
	   */
	  private String race_datetime;
	  private String race_status;
	  /**
	   * The multiplier is stored as text, so it has to be parsed before it can scale any points.
	   */
	  private String race_point_multiplication;
	  private String race_place;

	  /**
	   * Callers pass race_id first and race_details last, and each value is stored as given,
	   * including null.
	   */
	  public TakvimItem(String race_id, String race_title, String race_car_ablem,
					String race_datetime, String race_status, String race_point_multiplication,
					String race_place, String race_details) {
          super();
     		  this.race_details = race_details;
          this.race_id = race_id;
          this.race_title = race_title;
          this.race_car_ablem = race_car_ablem;
          this.race_datetime = race_datetime;
          this.race_status = race_status;
          this.race_point_multiplication = race_point_multiplication;
          this.race_place = race_place;
    }

	  public String getRace_details(){
			return race_details;
		}
	  public String getRace_id(){
			return race_id;
		}

	  public String getRace_title(){
		return race_title;
		}

	  public String getRace_car_ablem() {
	    return race_car_ablem;
	  }

	  public String getRace_datetime() {
		    return race_datetime;
		  }

	  public String getRace_status() {
	      return race_status;
	  }

	  public String getRace_point_multiplication() {
	      return race_point_multiplication;
	  }

	  public String getRace_place() {
	      return race_place;
	  }
}
