/*
 * One report row: program name, CNValue and an expiry date held as a long.
 */
package com.galdador.score.POJO;

public class ReportCN {
	public String ProgramName;
	public String CNValue;
	public long ExpiryDate;
	
	public ReportCN() {
		
	}
}
