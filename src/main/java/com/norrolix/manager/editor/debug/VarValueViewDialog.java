/*
 * Shows one variable value in a read-only, vertically scrolling text box with a single OK button
 * and no help. configureShell sets the title, the icon and a fixed 450×300 size before centering.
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

class VarValueViewDialog extends AbstractDialog {
	private String value;

	public VarValueViewDialog(Shell parent, String value) {
		super(parent);
		this.value = value;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.var_value"));
		newShell.setSize(450, 300);
		newShell.setImage(ImageFactory.getImage(Images.VARIABLE_VIEW));
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite)super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);

		// Unlike the stack dialog, this box sets no WRAP or H_SCROLL style, so long lines are
		// neither wrapped nor given a horizontal scroll bar.
		Text contentText = new Text(comp, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		// Filling and grabbing in both directions lets the box take the whole area on resize.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentText.setLayoutData(gd);
		// SWT Text rejects null, so value must be non-null.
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
