/*
 * Stands in for JediTerm's ColorPalette (JediTerm is not served from Maven Central): the colours a terminal
 * is drawn with.
 */
package com.jediterm.terminal.emulator;

import java.awt.Color;

public abstract class ColorPalette {

	public abstract Color getForeground();

	public abstract Color getBackground();

	/** The colour of the cursor block. */
	public abstract Color getCursor();
}
