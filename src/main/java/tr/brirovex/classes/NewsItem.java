/*
 * Holds one news entry's id, date, subheading, description and two image references as strings
 * that are set once and read back through getters.
 */
package tr.brirovex.classes;

public class NewsItem {
 
  private String id;
  /**
   * Kept as unparsed text.
   */
  private String added_date;
  private String sub_head;
  private String descriptions;
  private String image;
  /**
   * This is kept separate from image, so a banner and a regular image can point to different
   * sources.
   */
  private String banner_image;
  
  /**
   * All six arguments are stored unchanged, in declaration order, with no validation.
   */
  public NewsItem(String id, String added_date, String sub_head, String descriptions, String image, String banner_image) {
        super();
        this.id = id;
        this.added_date = added_date;
        this.sub_head = sub_head;
        this.descriptions = descriptions;
        this.image = image;
        this.banner_image = banner_image;
  }
  
 
  public String getId() {
    return id;
  }
 
  public String getAdded_date() {
    return added_date;
  }
  
  public String getSub_head() {
	    return sub_head;
  }

  public String getDescriptions() {
    return descriptions;
  }
  
  public String getImage() {
      return image;
  }
  

  public String getBanner_image() {
      return banner_image;
  }
}
