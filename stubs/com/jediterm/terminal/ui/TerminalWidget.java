/*
 * Stands in for JediTerm's TerminalWidget (JediTerm is not served from Maven Central): a widget that opens
 * terminal sessions on process connections.
 */
package com.jediterm.terminal.ui;

import com.jediterm.terminal.TtyConnector;

public interface TerminalWidget {

	boolean canOpenSession();

	/** A new session showing the connected process; it runs once started. */
	JediTermWidget createTerminalSession(TtyConnector ttyConnector);
}
