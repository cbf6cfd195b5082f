/*
 * Holds one participant's id, name, photo, flag, status, point and type as strings fixed at
 * construction and exposed through getters.
 */
package tr.brirovex.classes;

public class KatilimciItem {

	private String id;
	private String name;
	private String photo;
	private String flag;
	private String status;
	/**
	 * The point is kept as text, so callers must parse it before doing any arithmetic or numeric
	 * sorting.
	 */
	private String point;
	private String type;
	
	/**
	 * Each argument is stored unchanged, so empty or null values pass straight through to the
	 * getters.
	 */
	public KatilimciItem(String id, String name, String photo, String flag, String status, String point, String type) {
        super();
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.flag = flag;
        this.status = status;
        this.point = point;
        this.type =type;
  }
	public String getStatus(){
		return status;
	}
	public String getPoint(){
		return point;
	}
	public String getType(){
		return type;
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPhoto(){
		return photo;
	}
	
	  public String getFlag() {
	    return flag;
	  }
	}
