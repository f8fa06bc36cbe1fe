/*
 * Shows one session's connection details as a read-only name/value table, built once in
 * createDialogArea from the session's getters; the dialog's only button closes it.
 */
package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;

/**
 * Read-only table of a session's connection properties.
 */
public class SessionPropertyDialog extends Dialog {

	private final Session session;

	public SessionPropertyDialog(Shell parentShell, Session session) {
		super(parentShell);
		this.session = session;
		// SWT.RESIZE is added here, before the shell exists, so the dialog can be resized; the
		// table's FILL_BOTH layout data lets it grow with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.session_property_dialog.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The hints set the table's initial preferred size of 420 by 220 pixels; the column
		// widths, 150 and 250, fit inside that width.
		data.widthHint = 420;
		data.heightHint = 220;
		table.setLayoutData(data);
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(Messages.getMessage("tool.dialog.view_content_dialog.name")); //$NON-NLS-1$
		nameColumn.setWidth(150);
		TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
		valueColumn.setText(Messages.getMessage("tool.dialog.view_content_dialog.value")); //$NON-NLS-1$
		valueColumn.setWidth(250);
		// With a null session only the header row is shown.
		if (session != null) {
			addRow(table, "tool.dialog.session_property_dialog.name", session.getName()); //$NON-NLS-1$
			addRow(table, "tool.dialog.session_property_dialog.host", session.getHost()); //$NON-NLS-1$
			addRow(table, "tool.dialog.session_property_dialog.port", session.getPort()); //$NON-NLS-1$
			addRow(table, "tool.dialog.session_property_dialog.user", session.getUserName()); //$NON-NLS-1$
			int authType = session.getAuthType();
			// The auth type number is an index into Session.AUTH_TYPES; a value outside the array,
			// such as -1, is shown as the number itself instead of failing.
			addRow(table, "tool.dialog.session_property_dialog.auth_type", //$NON-NLS-1$
					authType >= 0 && authType < Session.AUTH_TYPES.length ? Session.AUTH_TYPES[authType] : String.valueOf(authType));
			addRow(table, "tool.dialog.session_property_dialog.connected", String.valueOf(session.isConnect())); //$NON-NLS-1$
			addRow(table, "tool.dialog.session_property_dialog.product_environment", //$NON-NLS-1$
					String.valueOf(session.isProductEnvironment()));
		}
		return composite;
	}

	private void addRow(Table table, String key, String value) {
		TableItem item = new TableItem(table, SWT.NONE);
		// A null value becomes an empty cell, since a TableItem does not accept null strings.
		item.setText(new String[] { Messages.getMessage(key), value == null ? "" : value }); //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button has the OK id but the Close label, so closing with it ends the dialog
		// with OK as its return code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

}
