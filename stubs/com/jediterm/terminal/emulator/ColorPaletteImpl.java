/*
 * Stands in for JediTerm's ColorPaletteImpl (JediTerm is not served from Maven Central): the light and the
 * dark palette.
 */
package com.jediterm.terminal.emulator;

import java.awt.Color;

public class ColorPaletteImpl extends ColorPalette {

	public static final ColorPalette LIGHT_PALETTE = new ColorPaletteImpl(Color.BLACK, Color.WHITE, new Color(96, 96, 96));

	public static final ColorPalette DARK_PALETTE = new ColorPaletteImpl(new Color(220, 220, 220), new Color(30, 30, 30),
			new Color(200, 200, 200));

	private final Color foreground;

	private final Color background;

	private final Color cursor;

	private ColorPaletteImpl(Color foreground, Color background, Color cursor) {
		this.foreground = foreground;
		this.background = background;
		this.cursor = cursor;
	}

	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public Color getCursor() {
		return cursor;
	}
}
