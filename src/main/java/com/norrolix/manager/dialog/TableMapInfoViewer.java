/*
 * Read-only, multi-select table that lists table-level mappings in five columns: two schema and
 * table pairs, then a read-only flag. Each element is a String[] whose positions match the column
 * indexes, so getColumnText reads each cell straight from the array.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 库级映射属性页的表级映射信息列表选择器
 */
class TableMapInfoViewer extends CommonTableViewer {

	/**
	 * 构造方法
	 */
	public TableMapInfoViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		initTableViewer();
	}

	/**
	 * 初始化表级映射信息列表的列名称。
	 */
	private void initTableViewer() {

		setElements(new String[] {
				Messages.getMessage("manager.dialog.replication_table_page_info.tableview_tablemapinfo_col_mschema"),
				Messages.getMessage("manager.dialog.replication_table_page_info.tableview_tablemapinfo_col_mtable"),
				Messages.getMessage("manager.dialog.replication_table_page_info.tableview_tablemapinfo_col_sschema"),
				Messages.getMessage("manager.dialog.replication_table_page_info.tableview_tablemapinfo_col_stable"),
				Messages.getMessage("manager.dialog.replication_table_page_info.tableview_tablemapinfo_col_readonly") },
				null);

	}

	/**
	 * No cell can be edited, whatever the row or column.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String[] row = (String[]) element;
		return row[columnIndex];
	}

	protected int getColumnWidth(int columnIndex) {
		// Column 4, the read-only flag, has a fixed width of 80 and is centred. The other columns
		// take the base width plus 50.
		if (columnIndex == 4) {
			return 80;
		} else {
			return super.getColumnWidth(columnIndex) + 50;
		}
	}

	/**
	 * 返回第<code>columnIndex</code>列的对齐样式。
	 * 
	 * @param columnIndex
	 *            列的索引。
	 * @return 样式。
	 */
	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 4) {
			return SWT.CENTER;
		} else {
			return SWT.LEFT;
		}
	}
}
