package com.galdador.score;

public interface Config {
	
	/**
	 * Server that receives the device's push registration id.
	 */
	public static final String APP_SERVER_URL = server("http://203.0.113.69/gcm/gcm.php?shareRegId=1");
	
	// Google Project Number
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	public static final String MESSAGE_KEY = "message";

	/**
	 * With the system property score.server set (e.g. http://127.0.0.1:18765), the scheme and host
	 * of url are replaced by it, so that every server is reached on that machine.
	 */
	static String server(String url) {
		String server = System.getProperty("score.server");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}


}
