/*
 * Table viewer for statistics rows, with the header hidden. Each cell is taken straight from an
 * SQLRow by column index. The first column is left-aligned, every other column is right-aligned,
 * and each column is three times the base width.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 统计信息显示Table
 * 
 * 
 */
class StatTableViewer extends TableViewer {

    /**
     * 构造函数
     * 
     * @param parent
     *            父窗口
     */
    public StatTableViewer(Composite parent) {
        super(parent);
    }

    public boolean isHeaderVisible() {
        return false;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnStyle(int)
     */
    protected int getColumnStyle(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return SWT.LEFT;
        case 1:
            return SWT.RIGHT;
        default:
            return SWT.RIGHT;
        }
    }

    /**
     * @see com.norrolix.isql.dialog.TableViewer#getColumnText(java.lang.Object, int)
     */
    public Object getColumnText(Object element, int columnIndex) {
        SQLRow row = (SQLRow) element;
        // The column index is used directly as the row's value index, so each row must hold a
        // value for every displayed column.
        return row.getValue(columnIndex);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnWidth(int)
     */
    protected int getColumnWidth(int columnIndex) {
        // Triples whatever width the base viewer computes for this column.
        return 3 * super.getColumnWidth(columnIndex);
    }
}
