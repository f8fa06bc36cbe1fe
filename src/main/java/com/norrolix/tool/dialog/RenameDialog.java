package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.i18n.Messages;

/**
 * Asks for a new name of a file or object; the name may not be blank nor contain a path
 * separator.
 */
public class RenameDialog extends InputDialog {

	private String newName;

	public RenameDialog(Shell parentShell, String oldName) {
		super(parentShell, Messages.getMessage("tool.dialog.rename_dialog.title"), //$NON-NLS-1$
				Messages.getMessage("tool.dialog.rename_dialog.new_name"), oldName, new IInputValidator() { //$NON-NLS-1$
					@Override
					public String isValid(String text) {
						// Whitespace-only input is rejected. InputDialog shows the returned text
						// and disables OK while it is not null.
						if (text.trim().isEmpty()) {
							return Messages.getMessage("tool.dialog.rename_dialog.error.empty"); //$NON-NLS-1$
						}
						if (text.indexOf('/') >= 0 || text.indexOf('\\') >= 0) {
							return Messages.getMessage("tool.dialog.rename_dialog.error.separator"); //$NON-NLS-1$
						}
						return null;
					}
				});
	}

	@Override
	protected void okPressed() {
		// The value is read before super.okPressed closes the dialog. On cancel it stays null.
		newName = getValue();
		super.okPressed();
	}

	/** The name entered, or null when the dialog was canceled. */
	public String getNewName() {
		return newName;
	}

}
