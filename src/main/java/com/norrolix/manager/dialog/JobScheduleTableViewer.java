/*
 * Read-only four-column table of job schedules: the name, a timer summary from
 * Property.getTimerInfomation, the enabled flag and the description, with fixed column widths and
 * row headers shown.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Job调度表格。
 */
class JobScheduleTableViewer extends CommonTableViewer {
	
	/** 列名 */
	private final String[] columnNames = {
			Messages.getMessage("manager.dialog.job_dialog.tv.name"),
			Messages.getMessage("manager.dialog.job_dialog.tv.info"),
			Messages.getMessage("manager.dialog.job_dialog.tv.enable"),
			Messages.getMessage("manager.dialog.job_dialog.tv.desc") };

	/**
	 * 构造函数
	 * 
	 * @param parent
	 */
	public JobScheduleTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.BORDER);
		this.initTableViewer();
	}

	private void initTableViewer() {
		// Registers the four column headers with no rows yet.
		setElements(columnNames, null);
	}

	/**
	 * 【实现类】 return table viewer 文本
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Every element must be a JobSchedule, or the cast throws.
		JobSchedule sche = (JobSchedule) element;
		switch (columnIndex) {
		// 名称
		case 0:
			text = sche.getName();
			break;
		// 调度信息
		case 1:
			text = Property.getTimerInfomation(sche);
			break;
		// 是否启用
		case 2:
			// Index 0 of strYN stands for enabled, index 1 for disabled.
			text = StringUtil.strYN[sche.isEnable() ? 0 : 1];
			break;
		// 描述
		case 3:
			text = sche.getDescription();
			break;
	
		// Column indexes outside 0 to 3 show an empty string.
		default:
			break;
		}
		return text;
	}

	/**
	 * return Row Header可见性 
	 */
	public boolean isRowHeaderVisible() {
		return true;
	}

	/**
	 * return 宽度
	 */
	protected int getColumnWidth(int columnIndex) {
		// Widths 110, 250, 50 and 150 for the four columns; other indexes fall back to the base.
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
			return super.getColumnWidth(columnIndex);
		}
	}

	protected boolean canModify(Object element, int columnIndex) {
		// No cell can be edited.
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		switch (columnIndex) {
		// 名称 描述
		case 0:
		// Name and description are left-aligned; other columns keep the base style.
		case 3:
			return SWT.LEFT;
		default:
			return super.getColumnStyle(columnIndex);
		}
	}

}
