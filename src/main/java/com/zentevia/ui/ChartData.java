/*
 * Plain holder for one chart column: label, bar value, target level and week count.
 */
package com.zentevia.ui;

public class ChartData {
	public String label;
	public float value;
	public float target;
	public int weeks;
	
	public ChartData(String label, float value, float target, int weeks) {
		this.label = label;
		this.value = value;
		this.weeks = weeks;
		this.target = target;
	}
}
