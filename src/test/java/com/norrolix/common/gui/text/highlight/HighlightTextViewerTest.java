/*
 * Checks that DeleteLineAction, run on a selection that covers the whole first line with its
 * newline, removes only that line and keeps the one after it.
 */
package com.norrolix.common.gui.text.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class HighlightTextViewerTest {

	@Test
	void deleteLineKeepsTheLineAfterAWholeLineSelection() {
		Shell shell = new Shell(Display.getDefault());
		try {
			HighlightTextViewer viewer = new HighlightTextViewer(shell, SWT.MULTI, false);
			viewer.setText("select 1;\nselect 2;\nselect 3;\n");
			// the first line selected whole, as a triple click or Shift+Down does
			viewer.setSelectedRange(0, "select 1;\n".length());
			// The viewer is passed as both arguments; the selection ends at offset 10, the start
			// of the second line.
			new HighlightTextViewer.DeleteLineAction(viewer, viewer).run();
			assertEquals("select 2;\nselect 3;\n", viewer.getDocument().get());
		} finally {
			shell.dispose();
		}
	}
}
