/*
 * Login result: a check status, token, error text, user role and the list of partners the user can
 * access.
 */
package com.galdador.score.POJO;

import java.util.ArrayList;

public class Login {
	public String checkStatus;
	public String token;
	public String errorMessage;
	public ArrayList<PartnerAccess> partnerAccess;
	public String userRole;

	public static class PartnerAccess {
		public String partner_id;
		public String partner_nama;

		public PartnerAccess() {

		}
	}

	/**
	 * String values to compare with equals; none of them is assigned to a field here.
	 */
	public static final String LOGGED = "LOGGED";
	public static final String FAILED = "FAILED";
	public static final String PARTNER_OWNER = "PartnerOwner";
	public static final String PARTNER_USER = "PartnerUser";
	public static final String SUCCESS = "SUCCESS";

	public Login() {

	}
}
