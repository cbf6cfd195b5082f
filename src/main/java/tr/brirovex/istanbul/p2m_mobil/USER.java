package tr.brirovex.istanbul.p2m_mobil;

/**
 * The signed-in user. Fields 0-10 are the server's user record, sim_type and sim_name are kept by
 * the client. Stored by Gson as JSON under "USER".
 */
public class USER {

	public String id, name, surname, email, phone, pass, city, photo, gender, country, nick, sim_type, sim_name;

	public USER() {
	}

	public USER(String id, String name, String surname, String email, String phone, String pass, String city,
			String photo, String gender, String country, String nick, String sim_type, String sim_name) {
		this.id = id;
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.phone = phone;
		this.pass = pass;
		this.city = city;
		this.photo = photo;
		this.gender = gender;
		this.country = country;
		this.nick = nick;
		this.sim_type = sim_type;
		this.sim_name = sim_name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getSim_type() {
		return sim_type;
	}

	public void setSim_type(String sim_type) {
		this.sim_type = sim_type;
	}

	public String getSim_name() {
		return sim_name;
	}

	public void setSim_name(String sim_name) {
		this.sim_name = sim_name;
	}
}
