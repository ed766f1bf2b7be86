/*
 * Shop details: ids for the shop, user and partner, plus name, address, photo, description and
 * speciality, all as strings.
 */
package com.galdador.score.POJO;

public class Shop {
	
  public String shop_id;
  public String shop_address;
  public String user_id;
  public String shop_photo;
  public String shop_description;
  public String shop_speciality;
  public String shop_name;
  public String partner_id;
  
  public Shop() {}
}
