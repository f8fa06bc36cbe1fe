/*
 * Shows one stack value string in a read-only, word-wrapping, vertically scrolling text box with a
 * single OK button and no help. configureShell sets the title, the icon and a fixed 550×400 size.
 * createDialogArea fills a one-column grid with the text box.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class StackValueViewDialog extends AbstractDialog {
	private String value;

	public StackValueViewDialog(Shell parent, String value) {
		super(parent);
		this.value = value;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.editor.debug.debug_stack_table_viewer.stack_info"));
		newShell.setSize(550, 400);
		newShell.setImage(ImageFactory.getImage(Images.STACK_VIEW));
		// Centering comes after setSize so that it uses the final dimensions.
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite)super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);

		Text contentText = new Text(comp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// FILL with grab in both directions lets the text box take all the dialog space when the
		// dialog is resized.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentText.setLayoutData(gd);
		// The value must be non-null, since SWT Text rejects null text.
		contentText.setText(value);

		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("manager.dialog.base_property_dialog.ok"), true);
	}

	public boolean isHelpAvailable() {
		return false;
	}
}
