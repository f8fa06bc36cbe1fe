/*
 * Stands in for the JediTerm application's LoggingPtyProcessTtyConnector (JediTerm is not served from Maven
 * Central): the connection to a process started through pty4j, logging what it reads for the session widget
 * it feeds (java.util.logging, level FINEST).
 */
package com.jediterm.app;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.pty4j.PtyProcess;
import com.pty4j.WinSize;

public class LoggingPtyProcessTtyConnector implements TtyConnector {

	private static final Logger LOGGER = Logger.getLogger(LoggingPtyProcessTtyConnector.class.getName());

	private final PtyProcess process;

	private final Charset charset;

	private final List<String> command;

	private final Reader reader;

	private final OutputStream output;

	private JediTermWidget widget;

	public LoggingPtyProcessTtyConnector(PtyProcess process, Charset charset, List<String> command) {
		this.process = process;
		this.charset = charset;
		this.command = new ArrayList<String>(command);
		this.reader = new InputStreamReader(process.getInputStream(), charset);
		this.output = process.getOutputStream();
	}

	/** The session widget this connection feeds, named in the log. */
	public void setWidget(JediTermWidget widget) {
		this.widget = widget;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		int count = reader.read(buffer, offset, length);
		if (count > 0 && LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.finest(getName() + " -> " + (widget == null ? "" : widget.getName()) + ": "
					+ new String(buffer, offset, count));
		}
		return count;
	}

	@Override
	public void write(String string) throws IOException {
		output.write(string.getBytes(charset));
		output.flush();
	}

	@Override
	public boolean isConnected() {
		return process.isAlive();
	}

	@Override
	public void resize(int columns, int rows) {
		if (process.isAlive()) {
			process.setWinSize(new WinSize(columns, rows));
		}
	}

	@Override
	public String getName() {
		return String.join(" ", command);
	}

	@Override
	public void close() {
		process.destroy();
	}
}
