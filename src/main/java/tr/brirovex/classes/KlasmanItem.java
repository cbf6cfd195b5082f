/*
 * Holds one row of race results as five strings that are fixed at construction and read back
 * through getters.
 */
package tr.brirovex.classes;

public class KlasmanItem {

	private String race_user_id;
	private String race_track_name;
	private String race_name_surname;
	/**
	 * Stored as given, so its format depends entirely on the caller.
	 */
	private String race_time_stamp;
	/**
	 * The best lap is text, not a number, so comparing laps means parsing it first.
	 */
	private String user_best_lap;

	/**
	 * The parameters are stored in the same order as the fields, and nothing is validated.
	 */
	public KlasmanItem(String race_user_id, String race_track_name, String race_name_surname,
						String race_time_stamp, String user_best_lap) {
        super();
        this.race_user_id = race_user_id;
        this.race_track_name = race_track_name;
        this.race_name_surname = race_name_surname;
        this.race_time_stamp = race_time_stamp;
        this.user_best_lap = user_best_lap;
  }
	
	public String getRace_user_id(){
		return race_user_id;
	}
	
	public String getRace_track_name(){
		return race_track_name;
	}
	
	public String getRace_name_surname(){
		return race_name_surname;
	}
	
	  public String getRace_time_stamp() {
	    return race_time_stamp;
	  }

	  public String getUser_best_lap() {
	    return user_best_lap;
	  }
	}
