/*
 * Asks for a MAC address and keeps the dialog open until the trimmed entry passes
 * StringUtil.isValidMac. Callers read the accepted text through getMacAddrContent after the dialog
 * returns OK.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MacAddrInputDialog extends AbstractDialog {
	private Text	macText;
	private String	macContent;

	public MacAddrInputDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.mac_addr_input_dialog.title"));
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.mac_addr_input_dialog.input_mac"));

		macText = new Text(rootContainer, SWT.BORDER);
		// Fills the row horizontally so long entries stay visible as the dialog widens.
		macText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		return rootContainer;
	}

	@Override
	protected void okPressed() {
		// Stored before validation, so after a rejected attempt the field holds the invalid text;
		// callers should read it only after the dialog returns OK.
		macContent = StringUtil.trimToEmpty(macText.getText());

		if (!isMacAddrStrValid(macContent)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.mac_addr_input_dialog.invalid_mac"));
			return;
		} else {
			super.okPressed();
		}
	}

	private boolean isMacAddrStrValid(String macContent) {
		return StringUtil.isValidMac(macContent);
	}

	/**
	 * Returns null if OK was never pressed; otherwise returns the trimmed text from the last OK
	 * attempt.
	 */
	public String getMacAddrContent() {
		return macContent;
	}
}
