package com.norrolix.manager.editor.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terminal editor's frame starts a local shell on a pseudo terminal and types the session's
 * start-up command into it, as the editor does when it opens.
 */
class TerminalFrameTest {

	@TempDir
	Path directory;

	/** The terminal's font and theme come from the manager preferences; outside a workbench they get an in-memory store. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@Test
	void shellRunsTheStartUpCommand() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Path marker = directory.resolve("marker.txt");
		// $((20+1)) expands only in a shell, so a literal echo would fail the check. The single
		// quotes keep the path whole if the temp directory contains spaces.
		String initCmd = "echo started-$((20+1)) > '" + marker + "'";
		TerminalFrame frame = new TerminalFrame(new TerminalComposite(shell, null), initCmd, null, TerminalType.BASH);
		try {
			// The line separator is added so that the shell runs the line.
			frame.getTermWidget().getTerminalStarter().sendString(initCmd + TerminalFrameBase.LINE_SEPARATOR, true);
			// The shell gets up to 15 seconds to start and write. The display is pumped meanwhile
			// so the terminal's UI events run.
			long end = System.currentTimeMillis() + 15000;
			// The file may exist before echo has written to it, so an empty file counts as not
			// done yet.
			while (!(Files.exists(marker) && Files.size(marker) > 0) && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					// The loop sleeps only when no UI event is pending.
					Thread.sleep(50);
				}
			}
			// the shell expanded the command, so it ran in the shell and not as plain text
			assertEquals("started-21", new String(Files.readAllBytes(marker), StandardCharsets.UTF_8).trim());
		} finally {
			frame.getTermWidget().close();
			shell.dispose();
		}
	}
}
