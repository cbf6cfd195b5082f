/*
 * Holds one menu entry's id, title, image, pref and badge as strings fixed at construction.
 */
package tr.brirovex.classes;

public class MainMenuItem {
	
	 private String image;
	  private String title;
	  private String id;
	  private String pref;
	  /**
	   * The badge is text, so a count shown on a menu entry has to be parsed first if it is used
	   * as a number.
	   */
	  private String badge;
	  
	  /**
	   * The id comes first in the parameter list even though image is declared first, so callers
	   * must follow this order and not the field order.
	   */
	  public MainMenuItem(String id, String title, String image, String pref, String badge) {
	        super();
	        this.image = image;
	        this.title = title;
	        this.id = id;
	        this.pref = pref;
	        this.badge = badge;
	  }
	  
	  public String getPref(){
			return pref;
		}
	  
	  public String getBadge(){
			return badge;
		}
	  
		  public String getImage() {
		    return image;
		  }
		 
		  public String getTitle() {
		    return title;
		  }
		 
		  public String getId() {
		    return id;
		  }
}
