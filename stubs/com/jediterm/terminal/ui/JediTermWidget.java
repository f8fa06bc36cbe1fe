/*
 * Stands in for JediTerm's JediTermWidget (JediTerm is not served from Maven Central): one terminal session,
 * a scrolling TerminalPanel showing the output of the process on its TtyConnector and sending it what is typed.
 */
package com.jediterm.terminal.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.jediterm.terminal.TerminalStarter;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;

public class JediTermWidget extends JPanel {

	private static final long serialVersionUID = 1L;

	private final TerminalPanel terminalPanel;

	private final List<Consumer<JediTermWidget>> closeListeners = new ArrayList<Consumer<JediTermWidget>>();

	private TtyConnector ttyConnector;

	private TerminalStarter terminalStarter;

	private Thread reader;

	private volatile boolean closed;

	public JediTermWidget(TabbedSettingsProvider settingsProvider) {
		super(new BorderLayout());
		terminalPanel = new TerminalPanel(settingsProvider.getTerminalFont(), settingsProvider.getTerminalColorPalette());
		JScrollPane scrollPane = new JScrollPane(terminalPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getViewport().setBackground(settingsProvider.getTerminalColorPalette().getBackground());
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				terminalPanel.updateSize();
			}
		});
		add(scrollPane, BorderLayout.CENTER);
		terminalPanel.setInputListener(keys -> {
			if (terminalStarter != null && !closed) {
				terminalStarter.sendString(keys, true);
			}
		});
		terminalPanel.setSizeListener(size -> {
			if (ttyConnector != null && !closed) {
				ttyConnector.resize(size.width, size.height);
			}
		});
		terminalPanel.setLinkListener(JediTermWidget::browse);
	}

	private static void browse(String link) {
		new Thread(() -> {
			try {
				Desktop.getDesktop().browse(URI.create(link));
			} catch (IOException | RuntimeException e) {
				// the desktop has no browser for the link
			}
		}, "Terminal link").start();
	}

	public void setTtyConnector(TtyConnector ttyConnector) {
		this.ttyConnector = ttyConnector;
		this.terminalStarter = new TerminalStarter(ttyConnector);
		// the process starts with no screen size of its own: it is told the panel's
		Dimension size = terminalPanel.getTermSize();
		ttyConnector.resize(size.width, size.height);
	}

	public TerminalPanel getTerminalPanel() {
		return terminalPanel;
	}

	public TerminalStarter getTerminalStarter() {
		return terminalStarter;
	}

	/** Told when the session ends, by close() or by the process ending. */
	public void addCloseListener(Consumer<JediTermWidget> listener) {
		closeListeners.add(listener);
	}

	/** Starts copying the process's output to the panel. */
	public void start() {
		if (reader != null) {
			return;
		}
		reader = new Thread(this::readOutput, "Terminal " + ttyConnector.getName());
		reader.setDaemon(true);
		reader.start();
	}

	private void readOutput() {
		char[] buffer = new char[8192];
		try {
			int count;
			while (!closed && (count = ttyConnector.read(buffer, 0, buffer.length)) >= 0) {
				String text = new String(buffer, 0, count);
				SwingUtilities.invokeLater(() -> terminalPanel.write(text));
			}
		} catch (IOException e) {
			if (!closed) {
				String message = "\r\n" + e.getMessage() + "\r\n";
				SwingUtilities.invokeLater(() -> terminalPanel.write(message));
			}
		}
		SwingUtilities.invokeLater(this::close);
	}

	/** Ends the session: the process connection is closed and the close listeners are told. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (ttyConnector != null) {
			ttyConnector.close();
		}
		for (Consumer<JediTermWidget> listener : new ArrayList<Consumer<JediTermWidget>>(closeListeners)) {
			listener.accept(this);
		}
	}

	/** Sets the window title when the process sets one. */
	public void setTitleListener(Consumer<String> titleListener) {
		terminalPanel.setTitleListener(titleListener);
	}
}
