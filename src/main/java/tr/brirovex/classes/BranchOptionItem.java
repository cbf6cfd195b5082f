package tr.brirovex.classes;

/**
 * Holds one option of a branch: name, image URL and count as Strings, in that order.
 */
public class BranchOptionItem {

	private String name;
	private String image;
	private String count;

	public BranchOptionItem(String name, String image, String count) {
		super();
		this.name = name;
		this.image = image;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getCount() {
		return count;
	}
}
