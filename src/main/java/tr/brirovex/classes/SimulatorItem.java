package tr.brirovex.classes;

/**
 * Holds one simulator or game: id, title, desc (HTML), image URL and banner URL as Strings.
 */
public class SimulatorItem {

	private String id;
	private String title;
	private String desc;
	private String image;
	private String banner;

	public SimulatorItem(String id, String title, String desc, String image, String banner) {
		super();
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.image = image;
		this.banner = banner;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}
}
