package tr.brirovex.classes;

/**
 * Holds one notification: id, title, text and date as Strings, in that order.
 */
public class BildirimlerItem {

	private String id;
	private String title;
	private String text;
	private String date;

	public BildirimlerItem(String id, String title, String text, String date) {
		super();
		this.id = id;
		this.title = title;
		this.text = text;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}
}
