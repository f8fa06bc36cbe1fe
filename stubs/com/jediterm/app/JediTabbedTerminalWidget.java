/*
 * Stands in for the JediTerm application's JediTabbedTerminalWidget (JediTerm is not served from Maven Central):
 * tabbed terminal sessions of JediTerminalWidgets; a new session is asked of the action given with the widget
 * and no session name.
 */
package com.jediterm.app;

import java.util.function.Function;

import com.jediterm.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;
import com.jediterm.ui.AbstractTabbedTerminalWidget;

import kotlin.Pair;

public abstract class JediTabbedTerminalWidget extends AbstractTabbedTerminalWidget<JediTerminalWidget> {

	public JediTabbedTerminalWidget(TabbedSettingsProvider settingsProvider,
			Function<Pair<TerminalWidget, String>, JediTerminalWidget> createNewSessionAction) {
		super(settingsProvider, terminalWidget -> createNewSessionAction.apply(new Pair<TerminalWidget, String>(terminalWidget, null)));
	}
}
