package tr.brirovex.classes;

/**
 * Holds one country (or city) row: id, name and photo (a flag URL). Cities carry only a name.
 */
public class UlkeItem {

	private String id;
	private String name;
	private String photo;

	public UlkeItem(String id, String name, String photo) {
		super();
		this.id = id;
		this.name = name;
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}
}
