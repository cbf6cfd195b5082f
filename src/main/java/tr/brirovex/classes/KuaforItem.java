/*
 * Holds an id, name, photo and dep as four immutable strings exposed through getters.
 */
package tr.brirovex.classes;

public class KuaforItem {

	private String id;
	private String name;
	private String photo;
	private String dep;
	
	/**
	 * Each value is stored as passed, including null.
	 */
	public KuaforItem(String id, String name, String photo, String dep) {
		super();
		this.id = id;
		this.name = name;
		this.photo = photo;
		this.dep = dep;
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

	public String getDep() {
		return dep;
	}

	
}
