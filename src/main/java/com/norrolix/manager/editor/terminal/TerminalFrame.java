/*
 * Concrete frame that starts a local shell in a pseudo-terminal and wires it into JediTerm
 * widgets. The constructor stores the command and shell type before opening the first session,
 * because openSession calls createTtyConnector, which reads terminalType. Clicking the terminal
 * panel reactivates the owning editor on the UI thread. Tabs opened later go through the same
 * openSession path, and each inner widget created here gets a URL hyperlink filter.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.WorkbenchManager;
import com.jediterm.app.JediTabbedTerminalWidget;
import com.jediterm.app.JediTerminalWidget;
import com.jediterm.app.LoggingPtyProcessTtyConnector;
import com.jediterm.app.PlatformUtil;
import com.jediterm.app.UrlFilter;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;
import com.pty4j.PtyProcess;
import com.pty4j.PtyProcessBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kotlin.Pair;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TerminalFrame extends TerminalFrameBase {
	private JediTermWidget termWidget;
	private TerminalType terminalType;

	protected TerminalFrame(Composite composite, String initCmd, TerminalEditor terminalEditor, TerminalType type) {
		super(composite, terminalEditor);
		this.initCmd = initCmd;
		this.terminalType = type;
		// This must follow the field assignments above, because the session's connector picks its
		// shell from terminalType.
		termWidget =  openSession((TerminalWidget) myTerminal);
		termWidget.getTerminalPanel().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				//激活编辑器
				Display.getDefault().asyncExec(() -> {
					WorkbenchManager.getActivePage().activate(terminalEditor);
				});
			}
		});
	}

	public JediTermWidget getTermWidget() {
		return termWidget;
	}

	@Override
	protected JediTabbedTerminalWidget createTabbedTerminalWidget() {
		JediTabbedTerminalWidget jttw = new JediTabbedTerminalWidget(new TerminalSettingsProvider(),
				new Function<Pair<TerminalWidget, String>, JediTerminalWidget>() {
					@Override
					public JediTerminalWidget apply(Pair<TerminalWidget, String> t) {
						// New tabs use the same openSession path, so each tab gets its own shell
						// process.
						return (JediTerminalWidget) openSession(t.getFirst());
					}
				}) {
			public JediTerminalWidget createInnerTerminalWidget() {
				return TerminalFrame.this.createTerminalWidget(getSettingsProvider());
			}
		};
		return jttw;
	}

	@Override
	public TtyConnector createTtyConnector() {
		try {
			Map<String, String> envs = configureEnvironmentVariables();
			String[] terminal = SystemUtil.isWindows() ? CMD : BASH;
			// Maps the shell type to its command. Any type not listed falls back to cmd.exe.
			switch (terminalType) {
			case CMD:
				terminal = CMD;
				break;
			case POWERSHELL:
				terminal = POWERSHELL;
				break;
			case BASH:
				terminal = BASH;
				break;
			default:
				terminal = CMD;
				break;
			}

			// The shell starts in the user's home directory with the prepared environment, is not
			// attached as a console, and requests the Windows ConPTY backend.
			PtyProcess process = (new PtyProcessBuilder()).setDirectory(SystemUtil.getCurrentOSUserHome())
					.setCommand(terminal).setEnvironment(envs).setConsole(false).setUseWinConPty(true).start();
			// Terminal output is decoded as UTF-8.
			TtyConnector ttyConnector = new LoggingPtyProcessTtyConnector(process, StandardCharsets.UTF_8,
					Arrays.asList(terminal));
			return ttyConnector;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Map<String, String> configureEnvironmentVariables() {
		// Copies the inherited environment, because the map returned by System.getenv() is
		// unmodifiable.
		Map<String, String> envs = new HashMap<> (System.getenv());
		if (PlatformUtil.isMacOS()) {
			// Sets LC_CTYPE to UTF-8 on macOS and TERM to xterm-256color on Windows. Other
			// variables pass through unchanged.
			envs.put("LC_CTYPE", StandardCharsets.UTF_8.displayName());
		}

		if (PlatformUtil.isWindows()) {
			envs.put("TERM", "xterm-256color");
		}

		return envs;
	}

	@Override
	protected JediTerminalWidget createTerminalWidget(TabbedSettingsProvider settingsProvider) {
		// The UrlFilter turns URLs in terminal output into hyperlinks.
		JediTerminalWidget widget = new JediTerminalWidget(settingsProvider);
		widget.addHyperlinkFilter(new UrlFilter());
		return widget;
	}
}
