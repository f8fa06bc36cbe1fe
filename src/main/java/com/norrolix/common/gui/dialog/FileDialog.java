package com.norrolix.common.gui.dialog;

import org.eclipse.swt.widgets.Shell;

/**
 * The system file dialog, starting in the folder the previous file dialog of the tool ended in.
 */
public class FileDialog {

	/** folder the last file dialog ended in */
	private static String lastFilterPath;

	private final org.eclipse.swt.widgets.FileDialog dialog;

	private FileDialog(Shell shell, int style) {
		dialog = new org.eclipse.swt.widgets.FileDialog(shell, style);
	}

	/**
	 * @param style SWT.OPEN or SWT.SAVE, optionally with SWT.MULTI
	 */
	public static FileDialog getInstance(Shell shell, int style) {
		return new FileDialog(shell, style);
	}

	public void setFilterNames(String[] names) {
		dialog.setFilterNames(names);
	}

	public void setFilterExtensions(String[] extensions) {
		dialog.setFilterExtensions(extensions);
	}

	/**
	 * @return the first chosen file's full path, or null when the user cancelled
	 */
	public String open() {
		// The remembered folder is used only when the caller set no filter path of its own.
		if (lastFilterPath != null && dialog.getFilterPath().isEmpty()) {
			dialog.setFilterPath(lastFilterPath);
		}
		String result = dialog.open();
		// A cancelled dialog leaves the remembered folder unchanged.
		if (result != null) {
			setLastFilterPath(dialog.getFilterPath());
		}
		return result;
	}

	private static synchronized void setLastFilterPath(String path) {
		lastFilterPath = path;
	}

	public String getFilterPath() {
		return dialog.getFilterPath();
	}

	/** the chosen files' names, relative to {@link #getFilterPath()} */
	public String[] getFileNames() {
		// Join each name with getFilterPath() to get a full path.
		return dialog.getFileNames();
	}
}
