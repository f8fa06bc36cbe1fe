/*
 * Hosts the multi-value inference control wizard in a dialog. The dialog can be minimized,
 * maximized and closed, and it opens at a fixed size with the inference icon and its help context.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MVDWizardDialog extends CommonWizardDialog {

	public MVDWizardDialog(Shell parentShell, CommonWizard commonWizard) {
		super(parentShell, commonWizard);
	}
	
	public void setShellStyle(int newShellStyle) {
		// Bitwise OR adds the minimize, maximize and close bits to whatever style the caller asks
		// for, without removing any.
		super.setShellStyle(newShellStyle | SWT.MIN | SWT.MAX | SWT.CLOSE);
	}
	
	protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.INFER));
		// A fixed initial size in pixels of 550 by 425.
		newShell.setSize(550, 425);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.MVDWizardDialog");
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
}
