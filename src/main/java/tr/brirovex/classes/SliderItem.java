package tr.brirovex.classes;

/**
 * Holds one home slider page: name, desc and photo (an image URL) as Strings, in that order.
 */
public class SliderItem {

	private String name;
	private String desc;
	private String photo;

	public SliderItem(String name, String desc, String photo) {
		super();
		this.name = name;
		this.desc = desc;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPhoto() {
		return photo;
	}
}
