package com.galdador.score.POJO;

/**
 * The constant names are spelled with three Cs; their values still read "SUCCESS" and "NOT
 * SUCCESS".
 */
public class UploadSNStatus {

	public static final String SUCCCESS = "SUCCESS";
	public static final String NOT_SUCCCESS = "NOT SUCCESS";

	public String uploadStatus;
	public String errorMessage;
	
	public UploadSNStatus() {
		
	}

}
