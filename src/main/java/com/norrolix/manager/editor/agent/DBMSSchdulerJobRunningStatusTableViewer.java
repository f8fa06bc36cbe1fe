/*
 * Table for scheduler job running status. It has the same columns as the job running status viewer
 * except the id, so every index is one lower. getColumnText shows the name, enabled flag, idle or
 * running state, last result, three execution times, total time with a unit suffix, and session
 * id. A missing last run or a zero session id shows as a blank cell. Nothing is editable.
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

class DBMSSchdulerJobRunningStatusTableViewer extends CommonTableViewer {
	private String[] columnNames;
	/**
	 * Read once when the viewer is built; it chooses the seconds suffix for the total time column,
	 * index 7.
	 */
	private boolean isZH = SystemUtil.isZH();

	public DBMSSchdulerJobRunningStatusTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		columnNames = new String[] {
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
		// With no id column, the job name is at index 0.
		case 0:
			text = status.getJobName();
			break;
		case 1:
			// 0:yes 1:no
			text = status.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1];
			break;
		case 2:
			// Only the idle constant shows as idle; any other status counts as running.
			if (status.getStatus() == JobRunningStatus.RUNNING_STATUS_IDLE) {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_idle");
			} else {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_running");
			}
			break;
		case 3:
			// With no last execution time the result cell is blank, so success or failure text
			// appears only after a recorded run.
			if(StringUtil.isEmpty(status.getLastExecTime())){
				text = "";
			} else {
				text = status.isLastExecResult() ? 
						Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_success") : 
							Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_failure");
			}
			break;
		case 4:
			text = status.getLastExecTime();
			break;
		case 5:
			text = status.getThisExecTime();
			break;
		case 6:
			text = status.getNextExecTime();
			break;
		case 7:
			// formatTimeUsed gets the total time and the suffix "秒" or "s", chosen by the language
			// flag.
			text = UnitUtil.formatTimeUsed(status.getTotalTime(), isZH ? "秒" : "s");
			break;
		case 8:
			// A session id of 0 leaves the cell blank.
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
		// Starts from the inherited width, which is kept only for indexes past 8.
		int ret = super.getColumnWidth(columnIndex);

		switch (columnIndex) {
		case 0:
			ret = 200;
			break;
		case 1:
			/* falls through */
		case 2:
			// The enabled flag and the state share 60 through the fall-through.
			ret = 60;
			break;
		case 3:
			ret = 100;
			break;
		case 4:
			/* falls through */
		case 5:
			/* falls through */
		case 6:
			// All three execution time columns share 150.
			ret = 150;
			break;
		case 7:
			ret = 150;
			break;
		case 8:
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
