/*
 * Stands in for JediTerm's TabbedSettingsProvider (JediTerm is not served from Maven Central): the font and
 * colours of the terminal widgets.
 */
package com.jediterm.terminal.ui.settings;

import java.awt.Font;

import com.jediterm.terminal.emulator.ColorPalette;

public interface TabbedSettingsProvider {

	Font getTerminalFont();

	float getTerminalFontSize();

	ColorPalette getTerminalColorPalette();
}
