package com.norrolix.common.chart.model;

import java.awt.Paint;

/**
 * One slice of a pie chart: its name, value and color.
 */
public class PieChartData {

	private String name;

	private int value;

	private Paint paint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/** the slice's color; null for the chart's own */
	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
