/*
 * Holds access and refresh tokens, token type and two expiry values.
 */
package com.galdador.score.POJO;

public class AccessToken {
	public String access_token;
	public String token_type;
	public String refresh_token;
	public long expires;
	public long expires_in;
	
	public AccessToken(){
		
	}
}
