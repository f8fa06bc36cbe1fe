/*
 * Stands in for JediTerm's TtyConnector (JediTerm is not served from Maven Central): the connection between a
 * terminal widget and the process it shows.
 */
package com.jediterm.terminal;

import java.io.IOException;

public interface TtyConnector {

	/** Reads the process's output; -1 at its end. */
	int read(char[] buffer, int offset, int length) throws IOException;

	void write(String string) throws IOException;

	boolean isConnected();

	/** Tells the process the terminal's size in characters. */
	void resize(int columns, int rows);

	String getName();

	void close();
}
