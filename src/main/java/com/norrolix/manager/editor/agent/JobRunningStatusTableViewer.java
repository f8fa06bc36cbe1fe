/*
 * Read-only table of JobRunningStatus rows with ten columns. The constructor loads the header
 * names, getColumnText turns each field into cell text, and getColumnWidth sets a fixed width per
 * column.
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

class JobRunningStatusTableViewer extends CommonTableViewer {

	private String[] columnNames;

	/**
	 * Read once per viewer and used only to choose the unit suffix of the total time.
	 */
	private boolean isZH = SystemUtil.isZH();

	public JobRunningStatusTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		// The order here fixes the indexes used by getColumnText, getColumnWidth and the editor's
		// filter; for example, index 1 is the name.
		columnNames = new String[] { Messages.getMessage("manager.editor.agent.job_running_status_editor.id")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.name")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.enable")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.status")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_time")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.this_exec_time")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.next_exec_time")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.total_time")
				, Messages.getMessage("manager.editor.agent.job_running_status_editor.session_id")
				};

		initTableViewer();
	}

	private void initTableViewer() {
		// Passes the header names with null as the data, so the table starts with no rows.
		setElements(columnNames, null);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		JobRunningStatus status = (JobRunningStatus) element;
		switch (columnIndex) {
		case 0: // id
			text = status.getId();
			break;
		case 1: // name
			text = status.getJobName();
			break;
		case 2: // enable
			// Index 0 of strYN is shown for an enabled job and index 1 for a disabled one.
			text = status.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1];
			break;
		case 3: // status
			// Any status other than IDLE is shown as running.
			if (status.getStatus() == JobRunningStatus.RUNNING_STATUS_IDLE) {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_idle");
			} else {
				text = Messages.getMessage("manager.editor.agent.job_running_status_editor.status_running");
			}
			break;
		case 4: // last_exec_result
			// With no last execution time the result cell stays blank, so a job that never ran is
			// not shown as a failure.
			if (StringUtil.isEmpty(status.getLastExecTime())) {
				text = "";
			} else {
				text = status.isLastExecResult() ? Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_success")
						: Messages.getMessage("manager.editor.agent.job_running_status_editor.last_exec_result_failure");
			}
			break;
		case 5: // last_exec_time
			text = status.getLastExecTime();
			break;
		case 6: // this_exec_time
			text = status.getThisExecTime();
			break;
		case 7: // next_exec_time
			text = status.getNextExecTime();
			break;
		case 8: // total_time
			// The suffix is "秒" when SystemUtil reports Chinese, and "s" otherwise.
			text = UnitUtil.formatTimeUsed(status.getTotalTime(), this.isZH ? "秒" : "s");
			break;
		case 9: // session_id
			// A session id of 0 leaves the cell empty.
			if (status.getSessionId() != 0)
				text = String.valueOf(status.getSessionId());
			break;
		default:
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * No cell can be edited.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		// 不去动这个表
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The base width is kept only for indexes outside 0 to 9.
		int ret = super.getColumnWidth(columnIndex);
		switch (columnIndex) {
		case 0:
			ret = 100;
			break;
		case 1:
			ret = 200;
			break;
		case 2:
			ret = 60;
			break;
		case 3:
			ret = 60;
			break;
		case 4:
			ret = 100;
			break;
		// Columns 5, 6 and 7 all end up 150 wide.
		case 5:
			ret = 150;
		case 6:
			ret = 150;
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
		// Every column is left aligned.
		return SWT.LEFT;
	}

}
