/*
 * Table for job running status rows with ten columns: id, name, enabled flag, state, last result,
 * three execution times, total time and session id. getColumnText turns flags and status codes
 * into localized words and formats the total time with a unit suffix. Blank cells stand for a
 * missing last run or a zero session id. Nothing is editable, and the widths are fixed per column.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.model.JobRunningStatus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DBMSJobJobRunningStatusViewer extends CommonTableViewer {
	private String[] columnNames;
	/**
	 * Read once when the viewer is built; it chooses the seconds suffix used in the total time
	 * column.
	 */
	private boolean isZH = SystemUtil.isZH();

	public DBMSJobJobRunningStatusViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		columnNames = new String[] {
				Messages.getMessage("manager.editor.agent.job_running_status_editor.id"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.name"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.enable"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.status"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_time"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.this_exec_time"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.next_exec_time"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.total_time"),
				Messages.getMessage("manager.editor.agent.job_running_status_editor.session_id") };
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		JobRunningStatus status = (JobRunningStatus) element;
		switch (columnIndex) {
		case 0:
			text = status.getId();
			break;
		case 1:
			text = status.getJobName();
			break;
		case 2:
			// 0:yes 1:no
			text = status.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1];
			break;
		case 3:
			// Only the idle constant shows as idle; any other status value is displayed as
			// running.
			if (status.getStatus() == JobRunningStatus.RUNNING_STATUS_IDLE) {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_idle");
			} else {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_running");
			}
			break;
		case 4:
			// With no last execution time the result cell is blank, so success or failure text
			// appears only once a last run time exists.
			if(StringUtil.isEmpty(status.getLastExecTime())){
				text = "";
			} else {
				text = status.isLastExecResult() ? 
						Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_success") : 
							Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_failure");
			}
			break;
		case 5:
			text = status.getLastExecTime();
			break;
		case 6:
			text = status.getThisExecTime();
			break;
		case 7:
			text = status.getNextExecTime();
			break;
		case 8:
			// formatTimeUsed gets the total time and the suffix "秒" or "s", chosen by the language
			// flag.
			text = UnitUtil.formatTimeUsed(status.getTotalTime(), isZH ? "秒" : "s");
			break;
		case 9:
			// A session id of 0 leaves the cell blank; any other id shows as digits.
			if(status.getSessionId() != 0){
				text = String.valueOf(status.getSessionId());
			}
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
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Starts from the inherited width, which is kept only for indexes past 9.
		int ret = super.getColumnWidth(columnIndex);

		switch (columnIndex) {
		case 0:
			ret = 100;
			break;
		case 1:
			ret = 200;
			break;
		case 2:
		case 3:
			// The enabled flag and the state are short words, so both share 60.
			ret = 60;
			break;
		case 4:
			ret = 100;
			break;
		case 5:
		case 6:
		case 7:
			ret = 150;
			break;
		case 8:
			ret = 150;
			break;
		case 9:
			ret = 120;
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
