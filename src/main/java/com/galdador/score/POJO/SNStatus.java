/*
 * Status of one serial number for a partner, with notes.
 */
package com.galdador.score.POJO;

public class SNStatus {

	public String notes;
	public String status;
	public String partnerid;
	public String serial_number;


	public SNStatus() {

	}
}
