/*
 * Relays debugger events to the debug form, moving UI work onto the SWT display thread: finish and
 * debuging re-post themselves through asyncExec when called from another thread. message appends
 * to the bottom tab folder only while the form's content exists and is undisposed.
 */
package com.norrolix.manager.editor.debug;

import org.eclipse.swt.widgets.Display;

public class DebugMessageProcessor implements IDebugMessageProcessor {

	private DebugForm debugForm;

	/**
	 * Makes finish print the used time once per run; debuging resets it for the next run.
	 */
	private boolean hasPrintDebugUsedTime = false;
	
	public DebugMessageProcessor(DebugForm debugForm) {
		this.debugForm = debugForm;
	}

	public void finish() {
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			debugForm.clearDebug();
			if (!hasPrintDebugUsedTime) {
				debugForm.printDebugUsedTime();
				hasPrintDebugUsedTime = true;
			}
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					finish();
				}
			});
		}

	}

	public void debuging() {
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			debugForm.setInited(true);
			debugForm.refresh(false);
			hasPrintDebugUsedTime = false;
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					debuging();
				}
			});
		}
	}

	public void message(final String message, final boolean isErr, final int retCode) {
		if (debugForm != null && debugForm.getContent() != null && !debugForm.getContent().isDisposed()) {
			debugForm.getDebugBottomTabFolder().appandMessageTextContent(message, isErr, retCode);
		}
	}

}
