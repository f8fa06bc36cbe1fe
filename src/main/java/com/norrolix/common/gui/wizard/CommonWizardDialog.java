package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.gui.util.SWTUtility;

/**
 * A wizard dialog that asks the current {@link AbstractWizardPage} before leaving it
 * ({@link AbstractWizardPage#beforeNextPageShow()}, {@link AbstractWizardPage#beforePreviousPageShow()})
 * and tells each page shown, the starting one too ({@link AbstractWizardPage#afterCurrentPageShow()}).
 */
public class CommonWizardDialog extends WizardDialog implements IWizardContainer3 {

	public CommonWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
		// The dialog starts without a help button.
		setHelpAvailable(false);
	}

	@Override
	public void create() {
		super.create();
		// This runs after super.create, so the shell has its final size when it is centered.
		SWTUtility.centerShell(getShell());
	}

	@Override
	protected void nextPressed() {
		IWizardPage current = getCurrentPage();
		// Pages that are not AbstractWizardPage move on without being asked.
		if (current instanceof AbstractWizardPage && !((AbstractWizardPage) current).beforeNextPageShow()) {
			return;
		}
		super.nextPressed();
	}

	/** Runs whenever a page is shown: the starting page, and the page Next or Back leads to. */
	@Override
	protected void update() {
		// super.update runs first, so getCurrentPage is the page just shown.
		super.update();
		IWizardPage shown = getCurrentPage();
		if (shown instanceof AbstractWizardPage) {
			((AbstractWizardPage) shown).afterCurrentPageShow();
		}
	}

	@Override
	protected void backPressed() {
		IWizardPage current = getCurrentPage();
		if (current instanceof AbstractWizardPage && !((AbstractWizardPage) current).beforePreviousPageShow()) {
			return;
		}
		super.backPressed();
	}

	@Override
	public Button getButton(int id) {
		// This widens Dialog's protected getButton to public, which IWizardContainer3 requires.
		return super.getButton(id);
	}
}
