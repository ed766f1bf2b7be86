/*
 * Push message text with a post_uuid and a notification id.
 */
package com.galdador.score.POJO;

public class PushNotif {
	
  public String message;
  public String post_uuid;
  public String notification_id;
  
	public PushNotif() {
		
	}
}
