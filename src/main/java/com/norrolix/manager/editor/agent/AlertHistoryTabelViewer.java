/*
 * Read-only table for alert history rows. The constructor installs thirteen localized headers
 * through setElements with no row data. getColumnText maps each column index to one field of an
 * AlertHistory. Every column is 150 wide and left-aligned, the row header is hidden, and canModify
 * refuses every cell.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.AlertHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class AlertHistoryTabelViewer extends CommonTableViewer {
	/**
	 * The position of each header must match its case number in getColumnText, so adding a column
	 * means a header here and a case there at the same index.
	 */
	private final String[] columnNames = new String[]{
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.identifier"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.alert_name"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.type"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.subtype"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.username"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.operate_time"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.operate_user"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.instance_name"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.schema_name"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.object_name"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.object_type"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.grantor_revoker"),
			Messages.getMessage("manager.editor.agent.alert_history_browse_editor.error_code")
	};
	
	public AlertHistoryTabelViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Runs after super returns, when the columnNames initializer has already run, so the
		// headers are set with null as the row data.
		initTableViewer();
	}
	
	private void initTableViewer() {
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		AlertHistory ah = (AlertHistory) element;
		switch (columnIndex) {
		case 0:
			text = ah.getId();
			break;
		case 1:
			text = ah.getAlertName();
			break;
		case 2:
			// String.valueOf turns the value into text, so a type such as 3 shows as "3"; the
			// subtype column works the same way.
			text = String.valueOf(ah.getEventType());
			break;
		case 3:
			text = String.valueOf(ah.getSubType());
			break;
		case 4:
			text = ah.getUserName();
			break;
		case 5:
			text = ah.getOpTime();
			break;
		case 6:
			text = ah.getOpUser();
			break;
		case 7:
			// The instance name column takes its value from getDbName.
			text =ah.getDbName(); 
			break;
		case 8:
			text = ah.getSchName();
			break;
		case 9:
			text = ah.getObjName();
			break;
		case 10:
			text = ah.getObjType();
			break;
		case 11:
			text = ah.getGrantName();
			break;
		case 12:
			// The error code is shown even when it is zero, unlike the job history viewers, which
			// leave zero blank.
			text = String.valueOf(ah.getErrCode());
			break;
			
		// Any index past 12 keeps the empty string set at the start.
		default:
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Every cell of every row is refused, so history rows stay read-only.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	
	@Override
	protected int getColumnWidth(int columnIndex) {
		// One width for every index, with no per-column sizing.
		return 150;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
}
