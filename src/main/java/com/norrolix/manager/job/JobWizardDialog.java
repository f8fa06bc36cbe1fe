/*
 * Shows the job wizard in a non-modal dialog with no parent shell, and builds the wizard itself
 * from the given job. It adds minimize, maximize and close to the shell, and sets the job icon, a
 * fixed size and the help context. `updateButtons` turns off Back on each of the three general
 * pages, so from those pages the user cannot return to the type page.
 */
package com.norrolix.manager.job;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Job;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class JobWizardDialog extends CommonWizardDialog {
	
	private Job job;

	public JobWizardDialog(Job job) {
		// The parent shell is null, and the wizard is built here from the same job object that is
		// kept below.
		super(null, new JobWizard(job));
		this.job = job;
		// Non-modal, so the user can keep using other windows while the wizard is open.
		setModal(false);
	}

	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX | SWT.CLOSE);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.JOB));
		newShell.setSize(1050, 660);
		
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobDialog");
	}
	
	
	/**
	 * Runs after the base update so this rule wins. For example, on "SP_GENERAL" Back is disabled,
	 * while on "SP_STEP" it is enabled.
	 */
	public void updateButtons() {
		super.updateButtons();
		if (!StringUtil.equals(getCurrentPage().getName(), IJobWizardDialogConstants.PAGE_NAME_SP_GENERAL) 
				&& !StringUtil.equals(getCurrentPage().getName(), IJobWizardDialogConstants.PAGE_NAME_SCHEDULER_GENERAL) 
				&& !StringUtil.equals(getCurrentPage().getName(), IJobWizardDialogConstants.PAGE_NAME_JOB_GENERAL)) {
            getButton(IDialogConstants.BACK_ID).setEnabled(true);
        } else {
            getButton(IDialogConstants.BACK_ID).setEnabled(false);
        }
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
	
	protected void okPressed() {
		super.okPressed();
	}

	/**
	 * Returns the job passed to the constructor, the same object the wizard's metadata holds as
	 * its job.
	 */
	public Job getJob() {
		return job;
	}

}
