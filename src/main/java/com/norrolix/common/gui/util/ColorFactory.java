package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors, one per RGB value, kept for the life of the application.
 */
public class ColorFactory {

	/**
	 * Keyed by RGB value, so equal colors share one Color; entries are never removed.
	 */
	private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();

	private ColorFactory() {
	}

	public static synchronized Color getColor(RGB rgb) {
		Color color = COLORS.get(rgb);
		// A color disposed elsewhere is made again and replaces the stale entry under the same
		// RGB.
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), rgb);
			COLORS.put(rgb, color);
		}
		return color;
	}

	public static Color getColor(int red, int green, int blue) {
		return getColor(new RGB(red, green, blue));
	}

	/** @param id an SWT.COLOR_* constant */
	public static Color getSystemColor(int id) {
		return Display.getDefault().getSystemColor(id);
	}

	/**
	 * @param text a color as "#RRGGBB" (the '#' is optional) or as "r,g,b"
	 */
	public static RGB toRGB(String text) {
		String value = text.trim();
		// A comma selects the "r,g,b" form; each part is trimmed and read as decimal. Fewer than
		// three parts throw.
		if (value.indexOf(',') >= 0) {
			String[] parts = value.split(",");
			return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()));
		}
		if (value.startsWith("#")) {
			value = value.substring(1);
		}
		int rgb = Integer.parseInt(value, 16);
		// For example, "#FF8000" parses to 0xFF8000, giving red 255, green 128, blue 0.
		return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}
}
