/*
 * Upload result: status text and error message, with SUCCESS and NOT SUCCESS as its named values.
 */
package com.galdador.score.POJO;

public class UploadSNStatus {

	public static final String SUCCESS = "SUCCESS";
	public static final String NOT_SUCCESS = "NOT SUCCESS";

	public String uploadStatus;
	public String errorMessage;
	
	public UploadSNStatus() {
		
	}

}
