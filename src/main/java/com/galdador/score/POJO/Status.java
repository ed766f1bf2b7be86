/*
 * Generic reply: a Status string and an error message.
 */
package com.galdador.score.POJO;

public class Status {
	public String Status;
	public String errorMessage;

	public Status() {

	}
}
