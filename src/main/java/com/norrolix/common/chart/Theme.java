package com.norrolix.common.chart;

import java.awt.Color;

/**
 * The colors of the charts' series.
 */
public class Theme {

	public static final Color BLUE = new Color(0x1F, 0x77, 0xB4);

	public static final Color GREEN = new Color(0x2C, 0xA0, 0x2C);

	public static final Color ORANGE = new Color(0xFF, 0x7F, 0x0E);

	public static final Color RED = new Color(0xD6, 0x27, 0x28);

	private Theme() {
	}
}
