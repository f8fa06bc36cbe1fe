/*
 * Shows a breakpoint value in a read-only, word-wrapped, scrollable text box inside a 550 by 400
 * window centered on screen, with only an OK button and no help.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class BreakPointValueViewDialog extends AbstractDialog {

	private String value;

	public BreakPointValueViewDialog(Shell parent, String value) {
		super(parent);
		this.value = value;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.editor.debug.debug_break_point_table_viewer.break_point_info"));
		// The size is set before centering, so the window is centered using its final size.
		newShell.setSize(550, 400);
		newShell.setImage(ImageFactory.getImage(Images.BREAKPOINT_VIEW));

		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);
		// READ_ONLY keeps the value from being edited; WRAP and V_SCROLL keep long values readable
		// in the fixed window.
		Text contentText = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentText.setLayoutData(gd);
		// value must not be null, because SWT Text.setText rejects null.
		contentText.setText(value);
		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so closing the window is the only choice.
		createButton(parent, OK, Messages.getMessage("manager.dialog.base_property_dialog.ok"), true);
	}

	public boolean isHelpAvailable() {
		return false;
	}

}
