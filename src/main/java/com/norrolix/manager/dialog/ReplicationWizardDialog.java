/*
 * Hosts the replication wizard for a given replication in a dialog that can also be minimized and
 * maximized. It opens at 800 by 400 pixels with its own help context.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ReplicationWizardDialog extends CommonWizardDialog {

	public ReplicationWizardDialog(Shell parentShell,Replication oldReplication) {
		super(parentShell, new ReplicationWizard(oldReplication));
	}

	@Override
	public void setShellStyle(int newStyle) {
		super.setShellStyle(newStyle | SWT.MIN | SWT.MAX);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(800, 400);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationWizardDialog");
	}
	
	/**
	 * Made public so that callers outside the dialog can reach the wizard, for instance to read
	 * its created tables.
	 */
	public IWizard getWizard(){
		return super.getWizard();
	}
}
