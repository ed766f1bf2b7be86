/*
 * Reply with a status and a data block pairing a user's id, name and password with an OAuth client
 * id and secret.
 */
package com.galdador.score.POJO;

public class OauthClient {

	public static class Data {
		public User user;
		public Oauth oauth_client;
	}

	public static class User {
		public String user_id;
		public String username;
		public String password;
	}

	public static class Oauth {
		public String client_id;
		public String client_secret;
	}

	public Data data;
	public String status;

}
