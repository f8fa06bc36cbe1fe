package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.widgets.Button;

/**
 * A wizard container whose buttons the pages can reach.
 */
public interface IWizardContainer3 extends IWizardContainer2 {

	/** the button with the id (IDialogConstants.NEXT_ID, FINISH_ID, ...), or null */
	Button getButton(int id);
}
