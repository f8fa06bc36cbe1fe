/*
 * Exercises dialog behaviour on a real SWT display. doService must return the exception the
 * service threw, or null on success, and must keep the OK button enabled.
 * ProgressDialog.runWithProgress must run the task's work and call afterFinish on the display
 * thread before it returns.
 */
package com.norrolix.common.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class AbstractDialogTest {

	/** a dialog whose service fails while its flag says so */
	static class ServiceDialog extends AbstractDialog {
		/**
		 * Set by the test to make the next service call throw it; null lets the call return
		 * normally.
		 */
		RuntimeException failure;

		/**
		 * Counts service calls, so the test can check that each doService ran the service exactly
		 * once.
		 */
		int runs;

		ServiceDialog(Shell parent) {
			super(parent);
		}

		@Override
		protected void service() {
			runs++;
			if (failure != null) {
				throw failure;
			}
		}
	}

	@Test
	void doServiceHandsBackWhatTheServiceThrewAndLeavesTheButtonsUsable() {
		Shell shell = new Shell(Display.getDefault());
		ServiceDialog dialog = new ServiceDialog(shell);
		try {
			// The dialog is created before doService so that its OK button exists and can be
			// checked.
			dialog.create();
			dialog.failure = new IllegalStateException("no connection");
			assertSame(dialog.failure, dialog.doService());
			assertTrue(dialog.getOkButton().isEnabled());

			dialog.failure = null;
			assertNull(dialog.doService());
			// Two runs, one failing and one succeeding, show that a failure does not block later
			// calls.
			assertEquals(2, dialog.runs);
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	/** What a task fetched in the background reaches its afterFinish on the UI thread (as a table list is loaded). */
	@Test
	void aProgressTaskShowsWhatItFetchedWhenItIsDone() {
		Shell shell = new Shell(Display.getDefault());
		// One-element arrays let the anonymous task store results that the test reads after the
		// call.
		String[] fetched = new String[1];
		Thread[] shownOn = new Thread[1];
		try {
			ProgressDialog.runWithProgress(shell, new ProgressDialog.Task() {
				@Override
				public void run() {
					fetched[0] = "T1";
				}

				@Override
				public void afterFinish() {
					shownOn[0] = Thread.currentThread();
				}

				@Override
				public String getTitle() {
					return "objects";
				}

				@Override
				public String getName() {
					return "objects";
				}
			});
			// Both checks run after runWithProgress returns, so the test expects it to wait until
			// run and afterFinish are done.
			assertEquals("T1", fetched[0]);
			assertSame(Display.getDefault().getThread(), shownOn[0]);
		} finally {
			shell.dispose();
		}
	}
}
