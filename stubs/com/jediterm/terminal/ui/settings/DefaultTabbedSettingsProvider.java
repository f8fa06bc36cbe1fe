/*
 * Stands in for JediTerm's DefaultTabbedSettingsProvider (JediTerm is not served from Maven Central): a
 * monospaced font of the configured size and the light palette.
 */
package com.jediterm.terminal.ui.settings;

import java.awt.Font;

import com.jediterm.terminal.emulator.ColorPalette;
import com.jediterm.terminal.emulator.ColorPaletteImpl;

public class DefaultTabbedSettingsProvider implements TabbedSettingsProvider {

	private static final float DEFAULT_FONT_SIZE = 14;

	@Override
	public Font getTerminalFont() {
		return new Font(Font.MONOSPACED, Font.PLAIN, 1).deriveFont(getTerminalFontSize());
	}

	@Override
	public float getTerminalFontSize() {
		return DEFAULT_FONT_SIZE;
	}

	@Override
	public ColorPalette getTerminalColorPalette() {
		return ColorPaletteImpl.LIGHT_PALETTE;
	}
}
