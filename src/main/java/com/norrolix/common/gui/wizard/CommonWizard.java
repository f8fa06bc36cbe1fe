package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.Wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;

/**
 * A wizard whose Finish is enabled only when a page allows it ({@link #setCanFinish(boolean)}) and
 * whose Cancel asks for confirmation.
 */
public abstract class CommonWizard extends Wizard {

	private boolean canFinish = true;

	/** whether the dialog shows the help button */
	public void setAboutAvailable(boolean available) {
		setHelpAvailable(available);
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
		// Before a page is shown, the container has no current page and no buttons to update.
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}

	@Override
	public boolean canFinish() {
		// Both must hold: this flag, and the wizard's own check that its pages are complete.
		return canFinish && super.canFinish();
	}

	@Override
	public boolean performCancel() {
		// Returning false keeps the wizard open when the user does not confirm.
		return SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("common.gui.wizard.common_wizard.exitconfirm"));
	}
}
