package com.norrolix.tool.dialog;

import java.io.File;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;

/**
 * Links a content dialog to the value it shows: gives the value (data) and takes the edited one
 * back (saveData).
 */
public abstract class AbstractViewContentOperator {

	/** The value shown. */
	protected Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Checks an edited value before saveData. A value taken from a file needs a readable file;
	 * a warning tells the user otherwise.
	 */
	public boolean check(Object data, boolean setNull, boolean fileWay, boolean binary) {
		// Only a value taken from a file is checked; NULL, text and null values pass.
		if (setNull || data == null || !fileWay) {
			return true;
		}
		File file = new File(String.valueOf(data));
		// Needs an existing, readable regular file, so a directory fails. The warning opens with
		// no parent shell.
		if (!file.isFile() || !file.canRead()) {
			SimpleMessageDialog.openWarning(null,
					Messages.getMessage("tool.dialog.view_content_dialog.file_not_readable", String.valueOf(data))); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Takes the edited value: the text, or with fileWay the path of the file to load (binary
	 * for a binary column); setNull asks for NULL.
	 */
	public abstract void saveData(Object data, boolean setNull, boolean fileWay, boolean binary);

}
