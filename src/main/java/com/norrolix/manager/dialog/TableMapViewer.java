/*
 * Editable check-box table for choosing table-level mappings. Column 0 holds only the check box,
 * columns 1 to 4 hold two schema and table pairs, and column 5 holds a read-only flag chosen from
 * strYN. Each row is a String[] indexed by column, and edits are written straight into it. Only
 * checked rows can be edited, and only in columns 3, 4 and 5.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 库级映射属性页的表级映射列表选择器
 * 
 */
class TableMapViewer extends CommonTableViewer {

	/**
	 * 用于编辑只读字段的下拉框
	 */
	private TableComboBoxCellEditor comboEditor;

	/**
	 * 构造方法
	 */
	public TableMapViewer(Composite parent) {
		super(parent, SWT.CHECK | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		initTableViewer();
	}

	/**
	 * 初始化表级映射列表,包括列名称及编辑器等。
	 */
	private void initTableViewer() {

		setElements(new String[] {
				"",
				Messages.getMessage("manager.dialog.replication_table_page4.tableview_tablemap_col_mschema"),
				Messages.getMessage("manager.dialog.replication_table_page4.tableview_tablemap_col_mtable"),
				Messages.getMessage("manager.dialog.replication_table_page4.tableview_tablemap_col_sschema"),
				Messages.getMessage("manager.dialog.replication_table_page4.tableview_tablemap_col_stable"),
				Messages.getMessage("manager.dialog.replication_table_page4.tableview_tablemap_col_readonly") }, null);

		// The read-only combo limits column 5 to the strYN values.
		comboEditor = new TableComboBoxCellEditor(getTable(), StringUtil.strYN, SWT.READ_ONLY);
		setCellEditor(5, comboEditor);

	}

	protected boolean canModify(Object element, int columnIndex) {
		// Editing depends on the row's check state at the time of the edit, so unchecking a row
		// locks it again.
		if (isChecked(indexOf(element))) {
			if (columnIndex == 3 || columnIndex == 4 || columnIndex == 5) {
				return true;
			}
		}

		return false;

	}

	protected void modify(Object element, int columnIndex, Object newValue) {

		// newValue must not be null, since toString is called before the column is looked at.
		String text = newValue.toString();
		String[] row = (String[]) element;
		switch (columnIndex) {
		case 3:
			row[3] = text;
			break;
		case 4:
			row[4] = text;
			break;
		case 5:
			// For the combo column the text is read from the editor rather than from newValue, so
			// the row stores the strYN entry that is shown.
			text = comboEditor.getText();
			row[5] = text;
			break;
		default:
			break;
		}
		// The parent receives the same text that was stored in the row.
		super.modify(element, columnIndex, text);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String[] row = (String[]) element;
		return row[columnIndex];
	}

	protected int getColumnWidth(int columnIndex) {
		// Column 0 is narrow because it only shows the check box.
		if (columnIndex == 0) {
			return 26;
		} else if (columnIndex == 5) {
			return 80;
		} else {
			return super.getColumnWidth(columnIndex) + 50;
		}
	}

	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 0 || columnIndex == 5) {
			return SWT.CENTER;
		} else {
			return SWT.LEFT;
		}
	}
}
