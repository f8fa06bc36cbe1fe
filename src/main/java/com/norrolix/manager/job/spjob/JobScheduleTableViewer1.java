/*
 * Shows job schedules (JobSchedule objects) as a four-column table with a row header, built on
 * CommonTableViewer. The constructor registers localized column titles through setElements, and
 * the base class then asks getColumnText, getColumnWidth and getColumnStyle for each cell and
 * column.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 安排列表
 */
public class JobScheduleTableViewer1 extends CommonTableViewer{
	/**
	 * The order of these titles must match the column indexes handled in getColumnText and
	 * getColumnWidth.
	 */
	private final String[] columnNames = { 	
											Messages.getMessage("manager.dialog.job_dialog.tv.name"),			//安排名
											Messages.getMessage("manager.dialog.job_dialog.tv.info"),			//安排信息
											Messages.getMessage("manager.dialog.job_dialog.tv.enable"),		//是否启用
											Messages.getMessage("manager.dialog.job_dialog.tv.desc")			//描述
											};
	
	public JobScheduleTableViewer1(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL);

		initTableViewer();
	}
	
	private void initTableViewer() {
		setElements(columnNames, null);
	}
	
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		// Any column index outside 0 to 3 falls through the switch and shows an empty string.
		String text = "";
		JobSchedule sche = (JobSchedule)element;
		switch (columnIndex) {
		case 0:
			text = sche.getName();
			break;
		case 1:
			text = Property.getTimerInfomation(sche);
			break;
		case 2:
			// Picks entry 0 of StringUtil.strYN when the schedule is enabled and entry 1
			// otherwise.
			text = StringUtil.strYN[sche.isEnable() ? 0 : 1];
			break;
		case 3:
			text = sche.getDescription();
			break;
		}
		return text;
	}
	
	public boolean isRowHeaderVisible() {
		return true;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 110;
		case 1:
			return 250;
		case 2:
			return 50;
		case 3:
			return 150;
		default:
			// Indexes beyond the four known columns use the base class width.
			return super.getColumnWidth(columnIndex);
		}
	}
	
	/**
	 * Answers false for every element and column.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		// The name and description columns align left, while the info and enable columns keep the
		// base class style.
		switch (columnIndex) {
		case 0:
			return SWT.LEFT;
		case 3:
			return SWT.LEFT;
		default:
			return super.getColumnStyle(columnIndex);
		}
	}
	
}
