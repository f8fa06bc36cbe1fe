/*
 * Job history table with two layouts, chosen by whether dscEpInfoMap is given. With the map it has
 * seven columns, and the third holds a name looked up by each row's dscEp sequence number. Without
 * it, it has six. The constructor picks the header set. getColumnText, canModify and
 * getColumnWidth each test the same null check, so that indexes keep lining up with headers. A
 * zero error code shows as a blank cell, and only the error message column reports as modifiable.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.JobHistory;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DBMSJobJobHistoryTableViewer extends CommonTableViewer {
	private String[] columnNames ;
	/**
	 * Null selects the six-column layout; the map itself is kept and read again for every cell of
	 * the lookup column.
	 */
	private LinkedHashMap<Integer, String> dscEpInfoMap;
	
	public DBMSJobJobHistoryTableViewer(Composite parent, LinkedHashMap<Integer, String> dscEpInfoMap) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		this.dscEpInfoMap = dscEpInfoMap;
		if (dscEpInfoMap != null) {
			// Inserting the looked-up name as the third header shifts the error code, message and
			// time columns one index to the right.
			columnNames = new String[]{
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_name"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_dsc_ep_name"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_code"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_message"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.start_time"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.end_time")
			};
		} else {
			columnNames = new String[]{
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_name"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_code"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_message"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.start_time"),
					Messages.getMessage("manager.editor.agent.job_history_browse_editor.end_time")
			};
		}
		// Must follow the branch above, because columnNames is only assigned there.
		initTableViewer();
	}
	
	private void initTableViewer() {
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		JobHistory ah = (JobHistory) element;
		if (dscEpInfoMap != null) {
			switch (columnIndex) {
			case 0:
				text = ah.getId();
				break;
			case 1:
				text = ah.getJobName();
				break;
			case 2:
				// A sequence number that is not in the map makes get return null for this cell.
				text = dscEpInfoMap.get(ah.getDscEpSeqNo());
				break;
			case 3:
				// Zero leaves the cell blank, while any other code, for example 5, shows as "5".
				if(ah.getErrCode() != 0){
					text = String.valueOf(ah.getErrCode());
				}
				break;
			case 4:
				text = ah.getErrInfo();
				break;
			case 5:
				text = ah.getStartTime();
				break;
			case 6:
				text = ah.getEndTime();
				break;
			default:
				break;
			}
		} else {
			switch (columnIndex) {
			case 0:
				text = ah.getId();
				break;
			case 1:
				text = ah.getJobName();
				break;
			// Without the map, index 2 is the error code, one less than in the layout above.
			case 2:
				if(ah.getErrCode() != 0){
					text = String.valueOf(ah.getErrCode());
				}
				break;
			case 3:
				text = ah.getErrInfo();
				break;
			case 4:
				text = ah.getStartTime();
				break;
			case 5:
				text = ah.getEndTime();
				break;
			default:
				break;
			}
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		// Only the error message column reports as modifiable: index 4 with the map and 3 without.
		if (this.dscEpInfoMap != null && columnIndex == 4) {
			return true;
		} else if (this.dscEpInfoMap == null && columnIndex == 3) {
			return true;
		}
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
	}
	
	@Override
	protected int getColumnWidth(int columnIndex) {
		// Starts from the inherited width, so indexes the switch does not cover keep the base
		// value.
		int ret = super.getColumnWidth(columnIndex);
		if (this.dscEpInfoMap != null) {
			switch (columnIndex) {
			case 0:
				ret = 100;
				break;
			case 1:
				ret = 200;
				break;
			// With the map, the inserted name column gets 150, and the error code (80) and message
			// (250) widths each move up one index.
			case 2:
				ret = 150;
				break;
			case 3:
				ret = 80;
				break;
			case 4:
				ret = 250;
				break;
			case 5:
			case 6:
				ret = 150;
				break;
			default:
				break;
			}
		} else {
			switch (columnIndex) {
			case 0:
				ret = 100;
				break;
			case 1:
				ret = 200;
				break;
			case 2:
				// In the six-column layout, index 2 is the error code, so it gets the narrow 80.
				ret = 80;
				break;
			case 3:
				ret = 250;
				break;
			case 4:
			case 5:
				ret = 150;
				break;
			default:
				break;
			}
		}

		return ret;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
}
