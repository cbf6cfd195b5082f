package tr.brirovex.classes;

import java.io.Serializable;

/**
 * Holds one branch. Serializable, because it travels in an Intent. lat and lon are numeric text;
 * options is the raw "[--]" list of "[-]" option records.
 */
public class BranchItem implements Serializable {

	private String id;
	private String name;
	private String address;
	private String phone;
	private String mail;
	private String image;
	private String lat;
	private String lon;
	private String distance;
	private String options;

	public BranchItem(String id, String name, String address, String phone, String mail, String image,
			String lat, String lon, String distance, String options) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.mail = mail;
		this.image = image;
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getMail() {
		return mail;
	}

	public String getImage() {
		return image;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getOptions() {
		return options;
	}
}
