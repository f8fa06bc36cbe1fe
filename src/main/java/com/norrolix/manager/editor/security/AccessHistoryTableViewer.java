/*
 * Read-only table that renders AccessHistory rows in four columns: login id, login name, access IP
 * and access time. The constructor builds the localized headers and hands them to the base viewer;
 * cell text then comes from getColumnText, no cell can be edited, every column is 150 pixels wide
 * and left-aligned, and the row header is hidden.
 */
package com.norrolix.manager.editor.security;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.AccessHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class AccessHistoryTableViewer extends CommonTableViewer {

	private String[] columnNames = null;

	public AccessHistoryTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		columnNames = new String[] { Messages.getMessage("manager.editor.security.access_history_browse_editor.login_id"),
				Messages.getMessage("manager.editor.security.access_history_browse_editor.login_name"),
				Messages.getMessage("manager.editor.security.access_history_browse_editor.access_ip"),
				Messages.getMessage("manager.editor.security.access_history_browse_editor.access_time") };

		initTableViewer();
	}

	private void initTableViewer() {
		// Passes headers with no rows yet; rows arrive later from the editor's resetData.
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Assumes every element is an AccessHistory; any other type throws ClassCastException.
		AccessHistory access = (AccessHistory) element;
		switch (columnIndex) {
		case 0:
			text = String.valueOf(access.getLoginId());
			break;
		case 1:
			text = access.getLoginName();
			break;
		case 2:
			text = access.getAccIP();
			break;
		case 3:
			text = access.getAccDT();
			break;
		default:
			// Column indexes past the fourth render as empty text.
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return 150;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
