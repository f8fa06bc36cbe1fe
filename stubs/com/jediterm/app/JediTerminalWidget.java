/*
 * Stands in for the JediTerm application's JediTerminalWidget (JediTerm is not served from Maven Central): a
 * terminal session whose hyperlink filters make links in the output open on a click.
 */
package com.jediterm.app;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;

public class JediTerminalWidget extends JediTermWidget {

	private static final long serialVersionUID = 1L;

	public JediTerminalWidget(TabbedSettingsProvider settingsProvider) {
		super(settingsProvider);
	}

	public void addHyperlinkFilter(UrlFilter filter) {
		getTerminalPanel().addLinkFinder(filter::findLink);
	}
}
