/*
 * Stands in for JediTerm's TabbedTerminalWidget (JediTerm is not served from Maven Central): tabbed terminal
 * sessions of plain JediTermWidgets.
 */
package com.jediterm.ui;

import java.util.function.Function;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;

public abstract class TabbedTerminalWidget extends AbstractTabbedTerminalWidget<JediTermWidget> {

	public TabbedTerminalWidget(TabbedSettingsProvider settingsProvider,
			Function<TerminalWidget, JediTermWidget> createNewSessionAction) {
		super(settingsProvider, createNewSessionAction);
	}
}
