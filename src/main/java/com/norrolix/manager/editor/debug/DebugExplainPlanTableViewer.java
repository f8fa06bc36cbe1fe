/*
 * Shows a read-only, three-column table of DebugExplain entries: object symbol, plan type, and a
 * value. The value is a line number or a current-line label for line entries, and the cursor name
 * for every other type.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DebugExplain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DebugExplainPlanTableViewer  extends CommonTableViewer {

	/**
	 * Column order here must match the indices handled in getColumnText.
	 */
	private final String[] columnNames = {
			Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.obj_name"), // 调试会话标识
			Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.explain_type"), // 执行计划类型
			Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.value") // 执行计划值
	};

	public DebugExplainPlanTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		Object text = "";
		DebugExplain model = (DebugExplain) element;

		switch (columnIndex) {
		// Each case returns directly; the trimmed return at the end is reached only for column
		// indices other than 0 to 2 and yields "" there.
		case 0:
			text = model.getObjSymbol();
			return text;

		case 1:
			// Any type other than TYPE_LINE is labelled as a cursor entry.
			text = model.getExplainType() == DebugExplain.TYPE_LINE
					? Messages
							.getMessage("manager.editor.debug.debug_explain_line_table_viewer.explain_type_line")
					: Messages
							.getMessage("manager.editor.debug.debug_explain_line_table_viewer.explain_type_cursor");
			return text;

		case 2:
			if (model.getExplainType() == DebugExplain.TYPE_LINE) {
				// A line number of -1 marks the current line and is shown as a label; for example,
				// 42 is shown as "42".
				if (model.getLineNum() == -1) {
					text = Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.cur_line");
				} else {
					text = String.valueOf(model.getLineNum());
				}
			} else {
				text = model.getCursorName();
			}
			return text;
		}
		return StringUtil.trimToEmpty((String) text);
	}

	protected boolean canModify(Object element, int columnIndex) {
		// Every cell is read-only.
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
	
	public boolean isRowHeaderVisible() {
		return false;
	}
	

	public boolean isHeaderVisible() {
		return true;
	}

	public boolean isLinesVisible() {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The symbol column gets 100 pixels and every other column 250.
		if (columnIndex == 0)
			return 100;
		else
			return 250;
	}
	
}
