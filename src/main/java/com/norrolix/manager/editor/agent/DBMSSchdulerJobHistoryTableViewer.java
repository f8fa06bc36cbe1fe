/*
 * Table for scheduler job history with nine columns, read-only except for additional info.
 * getColumnText maps each index to one JobHistory field and shows a zero error as a blank cell.
 * canModify marks only the additional info column, index 8, as modifiable. Widths are fixed per
 * index, with the widest column for the additional info text.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.JobHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DBMSSchdulerJobHistoryTableViewer extends CommonTableViewer {
	/**
	 * Header order must match the case numbers in getColumnText and getColumnWidth.
	 */
	private String[] columnNames = { 
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_name"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.owner"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.status"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.error"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.acutal_start_time"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.log_date"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.session_id"),
			Messages.getMessage("manager.editor.agent.job_history_browse_editor.additional_info") };

	public DBMSSchdulerJobHistoryTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Called after super returns, once the columnNames initializer has run, with null as the
		// row data.
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		JobHistory jobHistory = (JobHistory) element;
		String text = "";
		switch (columnIndex) {
		case 0:
			text = jobHistory.getId();
			break;
		case 1:
			text = jobHistory.getJobName();
			break;
		case 2:
			text = jobHistory.getOwner();
			break;
		case 3:
			// The status is shown exactly as the row stores it, with no translation.
			text = jobHistory.getStatus();
			break;
		case 4:
			// Zero leaves the cell blank, while any other error number shows as digits.
			if(jobHistory.getError()!=0){
					text = String.valueOf(jobHistory.getError());
			}
			break;
		case 5:
			text = jobHistory.getActualStartDate();
			break;
		case 6:
			text = jobHistory.getLogDate();
			break;
		case 7:
			// The session id is already text here and is shown as is, with no zero check unlike
			// the running status viewers.
			text = jobHistory.getSessionId();
			break;
		case 8:
			text = jobHistory.getAdditionalInfo();
			break;
		default:
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		// Only additional info, the last column, reports as modifiable.
		if(columnIndex == 8)
			return true;
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Starts from the inherited width, which is kept only for indexes past 8.
		int ret = super.getColumnWidth(columnIndex);

		switch (columnIndex) {
		case 0:
			ret = 100;
			break;
		case 1:
			ret = 150;
			break;
		case 2:
		case 3:
			/* falls through */
		case 4:
			// Owner, status and error share 80 through the fall-through.
			ret = 80;
			break;
		case 5:
			/* falls through */
		case 6:
			ret = 230;
			break;
		case 7:
			ret = 120;
			break;
		case 8:
			// Additional info gets the widest column, 300.
			ret = 300;
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
}
