/*
 * Read-only table of replication fault history rows with five columns: group name, object name,
 * fault type, start time and end time. Column headers come from localized messages. getColumnText
 * maps each column index to a getter of the ReplicationFaultHistory element, and the two time
 * columns get wider widths.
 */
package com.norrolix.manager.editor.rep;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.ReplicationFaultHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class RepHistoryTableViewer extends CommonTableViewer {
	public RepHistoryTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.initTableViewer();
	}

	private void initTableViewer() {
		// Header order must match the indexes used in getColumnText.
		String[] TABLE_COLUMN_PROPERTIES = { Messages.getMessage("manager.editor.replication_fault_history_browse_editor.group_name"),
				Messages.getMessage("manager.editor.replication_fault_history_browse_editor.obj_name"),
				Messages.getMessage("manager.editor.replication_fault_history_browse_editor.fault_type"),
				Messages.getMessage("manager.editor.replication_fault_history_browse_editor.start_time"),
				Messages.getMessage("manager.editor.replication_fault_history_browse_editor.end_time") };
		this.setElements(TABLE_COLUMN_PROPERTIES, null);
	}

	/**
	 * Elements must be ReplicationFaultHistory objects; an index outside 0–4 yields an empty
	 * string.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		ReplicationFaultHistory repHistory = (ReplicationFaultHistory)element;
		switch (columnIndex) {
		case 0:
			text = repHistory.getGroupName();
			break;
		case 1:
			text = repHistory.getObjName();
			break;
		case 2:
			text = repHistory.getFaultType();
			break;
		case 3:
			text = repHistory.getStartTime();
			break;
		case 4:
			text = repHistory.getEndTime();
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

	/**
	 * For example, column 3 (start time) gets 200 and column 0 (group name) gets 150.
	 */
	protected int getColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 3:
		case 4:
			return 200;
		default:
			return 150;
		}
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
