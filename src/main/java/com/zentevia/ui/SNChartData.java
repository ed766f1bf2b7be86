/*
 * Holder for one stacked column: label, segment values, target level and week count.
 */
package com.zentevia.ui;

public class SNChartData {
	public String label;
	public float[] value;
	public float target;
	public int weeks;
	
	public SNChartData(String label, float[] value, float target, int weeks) {
		this.label = label;
		this.value = value;
		this.weeks = weeks;
		this.target = target;
	}
}
