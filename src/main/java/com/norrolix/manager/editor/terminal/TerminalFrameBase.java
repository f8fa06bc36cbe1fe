/*
 * Bridges a Swing JediTerm tabbed widget into an SWT composite through SWT_AWT and keeps it tied
 * to its TerminalEditor. The constructor builds the tabbed widget through an overridable factory
 * and places it in an AWT frame embedded in the composite. It also forwards terminal title changes
 * to the editor and closes the editor once no tab remains. Subclasses supply createTtyConnector,
 * which openSession calls to start each session's process.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.jediterm.app.LoggingPtyProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;
import com.jediterm.ui.AbstractTabbedTerminalWidget;
import com.jediterm.ui.AbstractTabs;
import com.jediterm.ui.TabbedTerminalWidget;

import java.awt.BorderLayout;
import java.awt.Frame;

import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class TerminalFrameBase {

	protected final AbstractTabbedTerminalWidget<JediTermWidget> myTerminal;

	private final Frame frame;
	private Composite parent;
	private TerminalEditor terminalEditor;
	/**
	 * Carriage return on Windows and newline elsewhere. TerminalEditor appends it to the initial
	 * command to submit that command.
	 */
	public static final String LINE_SEPARATOR = SystemUtil.isWindows() ? "\r" : "\n";

	protected static final String[] CMD = { "cmd.exe" };
	protected static final String[] POWERSHELL = { "powershell.exe" };
	/**
	 * Resolved once, when the class loads: the SHELL variable if it is set, otherwise /bin/bash.
	 */
	protected static final String[] BASH = {  StringUtil.isEmpty(System.getenv("SHELL"))?"/bin/bash" : System.getenv("SHELL")};

	protected String initCmd;

	protected JediTermWidget openSession(final TerminalWidget terminal) {
		// Returns null without creating a connector when the widget refuses a new session.
		if (terminal.canOpenSession()) {
			return openSession(terminal, createTtyConnector());
		} else {
			return null;
		}
	}

	public JediTermWidget openSession(final TerminalWidget terminal, final TtyConnector ttyConnector) {
		JediTermWidget session = terminal.createTerminalSession(ttyConnector);
		// Logging connectors receive their widget before the session starts.
		if (ttyConnector instanceof LoggingPtyProcessTtyConnector) {
			((LoggingPtyProcessTtyConnector) ttyConnector).setWidget(session);
		}
		session.start();
		return session;
	}


	public abstract TtyConnector createTtyConnector();

	protected TerminalFrameBase(Composite composite, TerminalEditor terminalEditor) {
		this.parent = composite;
		this.terminalEditor = terminalEditor;
		// This runs inside the constructor, so a subclass override executes before that subclass's
		// own fields are assigned.
		AbstractTabbedTerminalWidget<? extends JediTermWidget> tabbedTerminalWidget = createTabbedTerminalWidget();
		myTerminal = (AbstractTabbedTerminalWidget<JediTermWidget>) tabbedTerminalWidget;
		// SWT_AWT.new_Frame requires a composite created with SWT.EMBEDDED, which
		// TerminalComposite provides.
		this.frame = SWT_AWT.new_Frame(composite);
		frame.add(BorderLayout.CENTER, myTerminal.getComponent());
		frame.pack();
		frame.setVisible(true);
		frame.setResizable(true);
		// Disabling focus traversal keys lets Tab reach the terminal instead of moving focus away.
		frame.setFocusTraversalKeysEnabled(false);
		// Each title change updates the AWT frame title as well as the editor's tab name and
		// status line.
		myTerminal.setTerminalTitleListener(title -> {
			frame.setTitle(title);
			this.terminalEditor.setTitleAndStatus(title);
		});
		tabbedTerminalWidget.addTabListener(new MyTabListener<>());

	}

	protected AbstractTabbedTerminalWidget<? extends JediTermWidget> createTabbedTerminalWidget() {
		return new TabbedTerminalWidget(new TerminalSettingsProvider(), this::openSession) {
			public JediTermWidget createInnerTerminalWidget() {
				return TerminalFrameBase.this.createTerminalWidget(getSettingsProvider());
			}
		};
	}


	protected JediTermWidget createTerminalWidget(TabbedSettingsProvider settingsProvider) {
		return new JediTermWidget(settingsProvider);
	}

	// Closes the editor once its last terminal tab is gone
	private class MyTabListener<T extends JediTermWidget> implements AbstractTabbedTerminalWidget.TabListener<T> {
		@Override
		public void onSelectedTabChanged(T terminal) {
		}

		@Override
		public void tabClosed(T terminal) {
			AbstractTabs<?> tabs = myTerminal.getTerminalTabs();
			// A null tab set counts the same as zero tabs. asyncExec moves the close onto the SWT
			// UI thread.
			if (tabs == null || tabs.getTabCount() == 0) {
				Display.getDefault().asyncExec(() -> {
					((TerminalComposite)parent).closeEditor();
				});
			}
		}
	}
}
