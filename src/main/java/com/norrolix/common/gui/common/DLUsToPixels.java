/*
 * Measures the default dialog font once, on a temporary shell, and keeps its metrics so vertical
 * dialog units can be turned into pixels without measuring again.
 */
package com.norrolix.common.gui.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Converts dialog units to pixels with the metrics of the default dialog font.
 */
public class DLUsToPixels {

	private static FontMetrics fontMetrics;

	private DLUsToPixels() {
	}

	public static int convertVerticalDLUsToPixels(int dlus) {
		return Dialog.convertVerticalDLUsToPixels(getFontMetrics(), dlus);
	}

	/**
	 * Synchronized so that simultaneous first calls measure only once; after that, the cached
	 * metrics are returned as they are. The GC is disposed before the shell it was made on.
	 */
	private static synchronized FontMetrics getFontMetrics() {
		if (fontMetrics == null) {
			Display display = Display.getDefault();
			Shell shell = new Shell(display);
			GC gc = new GC(shell);
			try {
				gc.setFont(org.eclipse.jface.resource.JFaceResources.getDialogFont());
				fontMetrics = gc.getFontMetrics();
			} finally {
				gc.dispose();
				shell.dispose();
			}
		}
		return fontMetrics;
	}
}
