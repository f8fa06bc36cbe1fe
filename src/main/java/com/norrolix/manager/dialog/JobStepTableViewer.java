/*
 * Read-only four-column table of job steps: the name, the step type with a shortened command for
 * type 0, and the actions taken on success and on failure. Widths are fixed and row headers are
 * shown.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Job步骤表格。
 */
class JobStepTableViewer extends CommonTableViewer {

	/** 列名 */
	private final String[] columnNames = {
			Messages.getMessage("manager.dialog.job_dialog.tv.name"),
			Messages.getMessage("manager.dialog.job_dialog.tv.type"),
			Messages.getMessage("manager.dialog.job_dialog.tv.success"),
			Messages.getMessage("manager.dialog.job_dialog.tv.fail") };

	/**
	 * 构造函数
	 * 
	 * @param parent
	 */
	public JobStepTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.BORDER);
		this.initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	/**
	 * 【实现类】 return table viewer 文本
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Every element must be a JobStep, or the cast throws.
		JobStep step = (JobStep) element;
		switch (columnIndex) {
		// 名称
		case 0:
			text = step.getName();
			break;
		// 类型
		case 1:
			text = Property.getStepTypeOptions(step.getType());
			// 类型为0时附带命令，只显示前100个字符
			if (step.getType() == 0) {
				// trimToEmpty turns a null command into an empty string; a 150-character command
				// is cut to its first 100 characters plus "...", shown as "type: (first 100
				// chars...)".
				String sql = StringUtil.trimToEmpty(step.getCommand());
				if (sql.length() > 100) {
					sql = sql.subSequence(0, 100) + "...";
				}
				text += ": (" + sql + ")";
			}
			break;
		// 成功步骤
		case 2:
			// Success and failure action codes index Property.ACTION_OPTIONS directly, so they
			// must lie within its bounds.
			text = Property.ACTION_OPTIONS[step.getSuccAction()];
			break;
		// 失败步骤
		case 3:
			text = Property.ACTION_OPTIONS[step.getFailAction()];
			break;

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
	 * return 可修改性
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * return 宽度
	 */
	protected int getColumnWidth(int columnIndex) {
		// Name 110, type 250, every other column 100.
		if (columnIndex == 0) {
			return 110;
		} else if (columnIndex == 1) {
			return 250;
		} else {
			return 100;
		}
	}

	protected int getColumnStyle(int columnIndex) {
		// Only the name column is left-aligned.
		if (columnIndex == 0) {
			return SWT.LEFT;
		} else {
			return super.getColumnStyle(columnIndex);
		}
	}
}
