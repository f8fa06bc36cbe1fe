/*
 * Supplies terminal appearance settings to the jediterm widget, reading the font size and color
 * theme from ManagerPreference while keeping the default font.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.manager.preference.ManagerPreference;
import com.jediterm.terminal.emulator.ColorPalette;
import com.jediterm.terminal.emulator.ColorPaletteImpl;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import java.awt.Font;

public class TerminalSettingsProvider extends DefaultTabbedSettingsProvider {

    @Override
    public Font getTerminalFont() {
        return super.getTerminalFont();
    }

    public float getTerminalFontSize() {
        return ManagerPreference.getTerminalFontSize();
    }

    public ColorPalette getTerminalColorPalette() {
        // Only the exact string Dark selects the dark palette; any other value, including null,
        // gives the light one.
        if ("Dark".equals(ManagerPreference.getTerminalTheme())) {
            return ColorPaletteImpl.DARK_PALETTE;
        }
        return ColorPaletteImpl.LIGHT_PALETTE;
    }

}
