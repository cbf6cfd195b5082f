/*
 * Holds one product as eight strings covering its id, name, description, price, image, two banners
 * and a data size list, and is Serializable so a whole instance can be written to an object
 * stream.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * Every field is a String, which is itself Serializable, so serializing needs no extra handling.
 */
public class StoreItem implements Serializable {
  
  /**
   * These fields have package access, so code in tr.brirovex.classes can change them despite the
   * lack of setters.
   */
  String product_id;
  String product_name;
  String product_description;
  /**
   * The price is text, so any currency formatting or arithmetic must be done by the caller after
   * parsing.
   */
  String product_price;
  String product_image;
  String product_banner1;
  String product_banner2;
  /**
   * Held as one string, and splitting it into entries is up to the caller.
   */
  String product_data_size_list;
 
  /**
   * The banners are assigned first, but that makes no difference, because each parameter goes to
   * the field of the same name.
   */
  public StoreItem(String product_id, String product_name, String product_description, String product_price,
						String product_image, String product_banner1, String product_banner2, String product_data_size_list) {
	  super();
	  this.product_banner1 = product_banner1;
	  this.product_banner2 = product_banner2;
	  this.product_id = product_id;
	  this.product_name = product_name;
	  this.product_description = product_description;
	  this.product_price = product_price;
	  this.product_image = product_image;
	  this.product_data_size_list = product_data_size_list;
  }
  
  
  public String getProduct_id(){
	return product_id;
	}
 
  public String getProduct_name(){
	return product_name;
	}
  
  public String getProduct_banner1(){
		return product_banner1;
	}
  
  public String getProduct_banner2(){
		return product_banner2;
	}
  
  
  public String getProduct_description() {
    return product_description;
  }
  
  
  public String getProduct_price() {
	    return product_price;
	  }
  public String getProduct_image(){
	return product_image;
	}
  
  public String getProduct_data_size_list(){
	return product_data_size_list;
	}
}
