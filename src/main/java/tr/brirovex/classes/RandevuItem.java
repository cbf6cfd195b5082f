/*
 * Holds one appointment request as eight strings set by the constructor and returned by getters,
 * without parsing or validation.
 */
package tr.brirovex.classes;

public class RandevuItem {
 
  private String request_id;
  private String request_title;
  /**
   * Time and date are separate strings, so callers combine and parse them if they need an actual
   * point in time.
   */
  private String request_time;
  private String request_date;
  private String added_date;
  /**
   * Several service names are held in one string, in whatever format the caller built.
   */
  private String reservation_services_names;
  /**
   * The display text and the status code are kept in separate fields, so code can branch on
   * request_status and show request_status_text.
   */
  private String request_status_text;
  private String request_status;
  
  /**
   * The eight arguments are stored in declaration order, and any of them may be null because
   * nothing is checked.
   */
  public RandevuItem(String request_id, String request_title, String request_time,
							String request_date, String added_date, String reservation_services_names, String request_status_text, String request_status) {
        super();
        this.request_id = request_id;
        this.request_title = request_title;
        this.request_time = request_time;
        this.request_date = request_date;
        this.added_date = added_date;
        this.reservation_services_names = reservation_services_names;
        this.request_status_text = request_status_text;
        this.request_status = request_status;
  }
  
 
  public String getRequest_id() {
    return request_id;
  }
 
  public String getRequest_title() {
    return request_title;
  }
  
  public String getRequest_time() {
	    return request_time;
}

  public String getRequest_date() {
    return request_date;
  }
  
  public String getAdded_date() {
      return added_date;
  }
  

  public String getReservation_services_names() {
      return reservation_services_names;
  }
  
  public String getRequest_status_text(){
		return request_status_text;
	}
 
  public String getRequest_status(){
		return request_status;
	}
}
