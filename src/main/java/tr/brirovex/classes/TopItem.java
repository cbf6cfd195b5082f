/*
 * Holds one leaderboard entry as seven strings for a user's id, names, points, photo, rank and
 * country flag, fixed at construction and exposed through getters.
 */
package tr.brirovex.classes;

public class TopItem {

	private String race_user_id;
	private String race_name_surname;
	private String race_nick_name;
	private String race_user_status_point;
	private String race_photo;
	/**
	 * The rank is text, so sorting by it numerically requires parsing, because string order would
	 * put "10" before "9".
	 */
	private String order_number;
  private String user_country_flag;
  
  /**
   * The seven arguments are stored in declaration order without any checks.
   */
  public TopItem(String race_user_id, String race_name_surname, String race_nick_name,
			String race_user_status_point, String race_photo, String order_number,
			String user_country_flag) {
		super();
		this.race_user_id = race_user_id;
		this.race_name_surname = race_name_surname;
		this.race_nick_name = race_nick_name;
		this.race_user_status_point = race_user_status_point;
		this.race_photo = race_photo;
		this.order_number = order_number;
		this.user_country_flag = user_country_flag;
	}
	
	public String getRace_user_id() {
		return race_user_id;
	}

	public String getRace_name_surname() {
		return race_name_surname;
	}

	public String getRace_nick_name() {
		return race_nick_name;
	}

	/**
	 * Returns the points exactly as supplied, still unparsed.
	 */
	public String getRace_user_status_point() {
		return race_user_status_point;
	}

	public String getRace_photo() {
		return race_photo;
	}

	public String getOrder_number() {
		return order_number;
	}
	
	/**
	 * Added after the other fields and returned as the caller supplied it.
	 */
	public String getUser_country_flag(){
		return user_country_flag;
	}
}
