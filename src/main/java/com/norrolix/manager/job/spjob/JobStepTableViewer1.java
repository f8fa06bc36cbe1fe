/*
 * Shows the steps of a job (JobStep objects) as a four-column table with a row header, in the same
 * pattern as the schedule table. Cell text is built per column, and SQL steps get their command
 * appended to the type label. The success and failure columns both read from
 * Property.ACTION_OPTIONS, at different offsets.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 步骤列表
 */
public class JobStepTableViewer1 extends CommonTableViewer{
	private final String[] columnNames = { 	
											Messages.getMessage("manager.dialog.job_dialog.tv.name"),			//步骤名
											Messages.getMessage("manager.dialog.job_dialog.tv.type"),			//步骤类型
											Messages.getMessage("manager.dialog.job_dialog.tv.success"),		//成功时的动作
											Messages.getMessage("manager.dialog.job_dialog.tv.fail")			//失败时的动作
											};
	
	public JobStepTableViewer1(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL);

		initTableViewer();
	}
	
	private void initTableViewer() {
		setElements(columnNames, null);
	}
	
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		JobStep step = (JobStep)element;
		switch (columnIndex) {
		case 0:
			text = step.getName();
			break;
		case 1:
			text = Property.getStepTypeOptions(step.getType());
			// Only SQL steps show their command. It is trimmed and, when longer than 100
			// characters, cut to the first 100 plus "...", so a 150-character command shows as the
			// type, then ": (", 100 characters, "...)".
			if(step.getType() == JobStep.TYPE_SQL) {
				String sql = StringUtil.trimToEmpty(step.getCommand());
				if(sql.length() > 100) sql = sql.subSequence(0, 100)+"...";
				text += ": ("+sql + ")";
			}
			break;
		case 2:
			// Success actions index ACTION_OPTIONS from offset 1, so a succAction of 0 reads entry
			// 1. A non-empty next-step name is appended in parentheses.
			text = Property.ACTION_OPTIONS[step.getSuccAction() + 1];
			if(StringUtil.isNotEmpty(step.getSuccNextStep())) {
				text += "("+step.getSuccNextStep()+")";
			}
			break;
		case 3:
			// Failure actions use offset 5, so a failAction of 0 reads entry 5.
			text = Property.ACTION_OPTIONS[step.getFailAction() + 5];
			if(StringUtil.isNotEmpty(step.getFailNextStep())) {
				text += "("+step.getFailNextStep()+")";
			}
			break;
		}
		return text;
	}
	
	public boolean isRowHeaderVisible() {
		return true;
	}
	
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	@Override
	protected int getColumnWidth(int columnIndex) {
		if(columnIndex == 0) return 110;
		if(columnIndex == 1) return 250;
		// Columns 2 and 3, and any other index, get 300.
		return 300;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		// Every column aligns left.
		return SWT.LEFT;
	}
	
}
