package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for one IP address, e.g. an address a user may (or may not) log in from, or an address the
 * audit records are filtered by. An IPv4 address, in which whole parts may be "*" (any), as in
 * 192.168.0.*.
 */
public class AddrInputDialog extends AbstractDialog {

	private static final Pattern IP_WITH_WILDCARDS = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d|\\*)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d|\\*)"); //$NON-NLS-1$

	private Text addrText;

	private String addrContent;

	public AddrInputDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.addr_input_dialog.title")); //$NON-NLS-1$
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.addr_input_dialog.input_addr")); //$NON-NLS-1$

		addrText = new Text(rootContainer, SWT.BORDER);
		addrText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		return rootContainer;
	}

	/**
	 * Keeps the trimmed address and closes, or says the address is not valid and stays open.
	 */
	@Override
	protected void okPressed() {
		// This is stored before the check, so after a refused OK the field holds the refused text,
		// not null.
		addrContent = StringUtil.trimToEmpty(addrText.getText());
		if (!isAddrValid(addrContent)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.addr_input_dialog.invalid_addr")); //$NON-NLS-1$
			// Focus goes back to the field so the address can be corrected without closing the
			// dialog.
			addrText.setFocus();
			return;
		}
		super.okPressed();
	}

	static boolean isAddrValid(String addr) {
		// A plain address is accepted by StringUtil.isValidIP; only otherwise is it tried against
		// the wildcard form.
		return StringUtil.isValidIP(addr) || IP_WITH_WILDCARDS.matcher(addr).matches();
	}

	/**
	 * The trimmed address accepted on OK; null until OK has been pressed.
	 */
	public String getAddrContent() {
		return addrContent;
	}
}
