/*
 * Hosts DuplicateObjectWizard in a non-modal, resizable dialog of 600 by 400 pixels with minimize
 * and maximize buttons. Its Finish and Cancel buttons are relabelled Duplicate and Close.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DuplicateObjectWizardDialog extends CommonWizardDialog {
	public DuplicateObjectWizardDialog(DatabaseObject dbObj) {
		// The dialog has no parent shell and creates the wizard from the object to duplicate.
		// Non-modal means other windows stay usable while it is open.
		super(null, new DuplicateObjectWizard(dbObj));
		setModal(false);
	}

	public void setShellStyle(int newShellStyle) {
		// Minimize and maximize are added to whatever style the caller requests, so they cannot be
		// dropped.
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(600, 400);
		newShell.setImage(ImageFactory.getImage(Images.REPLICATION));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.DuplicateObjectWizardDialog");
	}

	public IWizard getWizard() {
		return super.getWizard();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons exist only after the base class has created them, so relabelling must come
		// after this call.
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.FINISH_ID)
				.setText(Messages.getMessage("manager.dialog.duplicate_object_wizard_dialog.button.duplicate"));
		getButton(IDialogConstants.CANCEL_ID)
				.setText(Messages.getMessage("manager.dialog.duplicate_object_wizard_dialog.button.close"));
	}
}
