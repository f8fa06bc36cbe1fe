/*
 * Shows the source lines whose execution plan is displayed while debugging, in a read-only table
 * with two left-aligned columns. The first column holds the line number, or a current-line label
 * for the line the debugger stands on. The second holds the line's text, trimmed.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DebugLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The lines whose execution plan is shown while debugging: line number (or the current-line
 * label) and the text of the line.
 */
public class DebugExplainLineTableViewer extends CommonTableViewer {

	private final String[] columnNames = {
			Messages.getMessage("manager.dialog.debug_line_dialog.line_num"),
			Messages.getMessage("manager.dialog.debug_line_dialog.content")
	};

	public DebugExplainLineTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		setElements(columnNames, null);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		DebugLine debugLine = (DebugLine) element;
		// Only column 0 shows the number. Every other index falls through to the text, and a null
		// content shows as an empty cell.
		if (columnIndex == 0) {
			if (debugLine.isCurLine()) {
				return Messages.getMessage("manager.editor.debug.debug_explain_line_table_viewer.cur_line");
			}
			return String.valueOf(debugLine.getLineNum());
		}
		return StringUtil.trimToEmpty(debugLine.getLineContent());
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Widths are fixed: 100 for the number column and 300 for any other column.
		return columnIndex == 0 ? 100 : 300;
	}
}
