/*
 * Holds one promotion record as seven plain strings, set once through the constructor and read
 * back through getters.
 */
package tr.brirovex.classes;

/**
 * Values are stored exactly as passed, with no trimming, parsing or null checks, so a null
 * argument comes back as null from its getter.
 */
public class HediyeItem {

	/**
	 * These fields have package access, so code in tr.brirovex.classes can change them after
	 * construction even though the class has no setters.
	 */
	String promotion_id;
	String promotion_title;
	String promotion_detail;
	String promotion_date_title;
	/**
	 * The date is kept as raw text, and any parsing or formatting is left to callers.
	 */
	String promotion_date;
	String promotion_code;
	String promotion_status;
	
	/**
	 * The argument order matches the field order, so the seven strings must be passed in the same
	 * sequence as they are declared.
	 */
	public HediyeItem(String promotion_id, String promotion_title, String promotion_detail,
							String promotion_date_title, String promotion_date, String promotion_code, String promotion_status) {
        super();
        this.promotion_id = promotion_id;
        this.promotion_title = promotion_title;
        this.promotion_detail = promotion_detail;
        this.promotion_date_title = promotion_date_title;
        this.promotion_date = promotion_date;
        this.promotion_code = promotion_code;
        this.promotion_status = promotion_status;
  }
	public String getPromotion_status(){
		return promotion_status;
	}

	public String getPromotion_id(){
		return promotion_id;
	}
	
	public String getPromotion_title(){
		return promotion_title;
	}
	
	public String getPromotion_detail(){
		return promotion_detail;
	}
	
	  public String getPromotion_date_title() {
	    return promotion_date_title;
	  }

	  public String getPromotion_date() {
	    return promotion_date;
	  }

	  public String getPromotion_code() {
	    return promotion_code;
	  }
}
