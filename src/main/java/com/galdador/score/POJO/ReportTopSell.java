/*
 * One top-selling row: category, model and sales quantity as text.
 */
package com.galdador.score.POJO;

public class ReportTopSell {
	public String Category;
	public String Model;
	public String SalesQty;
	
	public ReportTopSell() {
		
	}
}
