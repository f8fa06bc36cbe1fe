package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;

/**
 * Base of the dialogs with a title area (title, message, image) over their contents.
 */
public class AbstractTitleAreaDialog extends TitleAreaDialog {

	public AbstractTitleAreaDialog(Shell parentShell) {
		super(parentShell);
		// The style is fixed here; no constructor takes another.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		setHelpAvailable(false);
	}

	@Override
	public void create() {
		super.create();
		// Same order as AbstractDialog: the afterCreate hook runs first, centring last.
		afterCreate();
		SWTUtility.centerShell(getShell());
	}

	/**
	 * Called once the shell and its contents exist, before the dialog shows.
	 */
	protected void afterCreate() {
		if (getOkButton() != null) {
			getShell().setDefaultButton(getOkButton());
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.ok"), true);
		// Cancel is always present here; AbstractDialog leaves it to hasCancelButton.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"),
				false);
	}

	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}
}
