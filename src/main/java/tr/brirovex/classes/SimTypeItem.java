package tr.brirovex.classes;

/**
 * Holds one simulator type: id, type (the sim_type value), title, image URL and description.
 * selected is "1" for the user's current type and starts as "0".
 */
public class SimTypeItem {

	private String id;
	private String type;
	private String title;
	private String image;
	private String desc;
	private String selected = "0";

	public SimTypeItem(String id, String type, String title, String image, String desc) {
		super();
		this.id = id;
		this.type = type;
		this.title = title;
		this.image = image;
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
