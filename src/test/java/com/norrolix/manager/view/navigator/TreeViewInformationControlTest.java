/*
 * Checks that the navigator's hover control sizes itself by its current input: after a longer
 * paragraph is set, the width of the size hint grows past the width measured for a one-letter
 * form.
 */
package com.norrolix.manager.view.navigator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The navigator's hover window. */
class TreeViewInformationControlTest {

	@Test
	void aPlainStringInputIsSizedByItsOwnText() {
		// The control needs a parent shell, and the finally block disposes it even when the
		// assertion fails.
		Shell shell = new Shell(Display.getDefault());
		try {
			TreeViewInformationControl control = new TreeViewInformationControl(shell);
			control.setInput("<form><p>x</p></form>");
			int narrow = control.computeSizeHint().x;
			control.setInput("<form><p>a much longer line of hover text than the first one</p></form>");
			assertTrue(control.computeSizeHint().x > narrow);
			control.dispose();
		} finally {
			shell.dispose();
		}
	}
}
