/*
 * Sets up the read-only history table with three left-aligned columns of width 150: time, group
 * name and remark text, each read from a DWHistory row.
 */
package com.norrolix.manager.editor.datawatch;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DWHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DWHistoryTabelViewer extends CommonTableViewer {

	private final String[] columnNames = { Messages.getMessage("manager.editor.datawatch.d_w_history_browse_editor.time"),
			Messages.getMessage("manager.editor.datawatch.d_w_history_browse_editor.observer_group_name"),
			Messages.getMessage("manager.editor.datawatch.d_w_history_browse_editor.remark") };

	public DWHistoryTabelViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		initTableViewer();
	}

	private void initTableViewer() {
		// Hands the three header labels to setElements; the rows are set later by the editor.
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		DWHistory dwh = (DWHistory) element;
		// Column indexes outside 0 to 2 keep the empty string.
		switch (columnIndex) {
		case 0:
			text = dwh.getTime();
			break;
		case 1:
			text = dwh.getGroupName();
			break;
		case 2:
			text = dwh.getInfo();
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Cells never enter edit mode, so the table is view-only.
	 */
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
