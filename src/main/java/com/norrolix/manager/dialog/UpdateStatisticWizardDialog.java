/*
 * Opens a non-modal wizard dialog with no help button around an UpdateStatisticWizard built from
 * the given tree nodes, with minimize and maximize buttons and an initial size of 800 by 600.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class UpdateStatisticWizardDialog extends CommonWizardDialog{

	
	protected ITreeNode[] selectedNodes;
	
	
	public UpdateStatisticWizardDialog(ITreeNode[] selectedNodes) {
		super(null,new UpdateStatisticWizard(selectedNodes));
		setHelpAvailable(false);
		setModal(false);
	}
	
	
	@Override
	public void setShellStyle(int newShellStyle) {
		// The two flags are ORed into whatever style is requested, so the base class cannot drop
		// them.
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(800,600);
	}

	@Override
	public IWizard getWizard() {
		return super.getWizard();
	}
	
	
}
