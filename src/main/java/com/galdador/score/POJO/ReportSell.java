/*
 * One sales report row: category, month number, sales quantity as text and a float target.
 */
package com.galdador.score.POJO;

public class ReportSell {
	public String Category;
	public int Month;
	public String SalesQty;
	public float Target;
	
	public ReportSell() {
		
	}
}
