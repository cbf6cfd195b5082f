/*
 * Holds one branch location as nine strings covering its name, address, image, phone, coordinates
 * and descriptive text, set once and read through getters.
 */
package tr.brirovex.classes;

public class SubeItem {

	/**
	 * These fields have package access, so they can be changed from within the same package.
	 */
	String row_id;
	String row_branch_name;
	String row_address;
	String row_branch_image;
	String row_phone;
	/**
	 * Latitude and longitude are kept as text, so map code must parse them, and Double.parseDouble
	 * throws on null or non-numeric input.
	 */
	String row_lat;
	String row_lng;
	String row_detail;
	String row_branch_text;
 
  /**
   * All nine values are stored unchanged in declaration order, and nothing checks that the
   * coordinates form a valid pair.
   */
  public SubeItem(String row_id, String row_branch_name, String row_address, String row_branch_image, String row_phone, String row_lat, String row_lng,
			String row_detail, String row_branch_text) {
	  	  super();
			  this.row_id = row_id;
			  this.row_branch_name = row_branch_name;
			  this.row_address = row_address;
			  this.row_branch_image = row_branch_image;
			  this.row_phone = row_phone;
			  this.row_lat = row_lat;
			  this.row_lng = row_lng;
			  this.row_detail = row_detail;
			  this.row_branch_text = row_branch_text; 
  }
  
  
  public String getRow_id(){
	return row_id;
	}
 
  public String getRow_branch_name(){
	return row_branch_name;
	}
  
  public String getRow_address(){
		return row_address;
	}
  
  public String getRow_branch_image(){
		return row_branch_image;
	}
  
  
  public String getRow_phone() {
    return row_phone;
  }
  
  
  public String getRow_lat() {
	    return row_lat;
	  }
  
  public String getRow_lng() {
	    return row_lng;
	  }
  
  public String getRow_detail() {
	    return row_detail;
	  }
  public String getRow_branch_text() {
	    return row_branch_text;
	  }
}
