/*
 * Stands in for JediTerm's TerminalStarter (JediTerm is not served from Maven Central): sends text to the
 * process of a terminal session as if typed.
 */
package com.jediterm.terminal;

import java.io.IOException;
import java.io.UncheckedIOException;

public class TerminalStarter {

	private final TtyConnector ttyConnector;

	public TerminalStarter(TtyConnector ttyConnector) {
		this.ttyConnector = ttyConnector;
	}

	/**
	 * Sends the string to the process.
	 *
	 * @param userInput whether the user typed it (kept for the caller's form; input is sent the same way)
	 */
	public void sendString(String string, boolean userInput) {
		try {
			ttyConnector.write(string);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
