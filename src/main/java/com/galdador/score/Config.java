package com.galdador.score;

public interface Config {
	
	/**
	 * Server that receives the device's push registration id.
	 */
	public static final String APP_SERVER_URL = "http://203.0.113.69/gcm/gcm.php?shareRegId=1";
	
	// Google Project Number
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	public static final String MESSAGE_KEY = "message";


}
