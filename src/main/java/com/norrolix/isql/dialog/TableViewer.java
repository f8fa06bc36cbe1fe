/*
 * Thin CommonTableViewer subclass whose only change is to widen getColumnText from protected to
 * public, so code outside the viewer hierarchy can read a cell value.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * 表格型Viewer
 * 
 * 
 */
class TableViewer extends CommonTableViewer {

    /**
     * 构造函数
     * 
     * @param parent
     *            父窗口
     */
    public TableViewer(Composite parent) {
        super(parent);
    }

    /**
     * @see CommonTableViewer#getColumnText(java.lang.Object, int)
     */
    public Object getColumnText(Object element, int columnIndex) {
        return super.getColumnText(element, columnIndex);
    }
}
