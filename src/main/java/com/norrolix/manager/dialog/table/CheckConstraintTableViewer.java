/*
 * Lists check constraints in a read-only two-column table of name and expression, with fixed
 * column widths and no row numbers. Elements are ConstraintModel objects, and getColumnText fills
 * cells only for those of type CONS_CK. Any other constraint type added here therefore shows as a
 * blank row. addElement appends a constraint and selects it.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 检查约束表Viewer
 * <p>
 * <p>
 * 
 */
public class CheckConstraintTableViewer extends CommonTableViewer {

    /** 列名 */
    private final String[] columnNames = { Messages.getMessage("manager.dialog.table_dialog.tableview_constraint_name"), // 约束名称
        Messages.getMessage("manager.dialog.table_dialog.tableview_constraint_exp") }; // 检查约束表达式

    /**
     * Constructor
     * 
     * @param parent
     *            Composite
     */
    public CheckConstraintTableViewer(Composite parent) {
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        initTableViewer();
    }

    /**
     * 初始化表格相关属性
     */
    private void initTableViewer() {
        setElements(columnNames, null);
    }

    /**
     * 是否自动设置列宽
     * 
     * @return true/false
     */
    public boolean isAutoResizeColumns() {
        // Automatic resizing is off, so the widths from getColumnWidth stay as set.
        return false;
    }

    /**
     * 增加一个约束
     * 
     * @param cons
     *            ConstraintModel
     */
    public void addElement(ConstraintModel cons) {
        // Selecting the new row right after adding it makes it the current one.
        add(cons);
        selectElement(cons);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #getColumnText(java.lang.Object, int)
     */
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        ConstraintModel cons = (ConstraintModel) element;
        // getCheck is called only for CONS_CK, where it must be non-null; other types render empty
        // cells.
        if (cons.getType() == ConstraintModel.CONS_CK) {
            switch (columnIndex) {
                case 0:
                    text = cons.getConsName();
                    break;
                case 1:
                    text = cons.getCheck().getConstraintExpr();
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * 取得列宽
     * 
     * @param columnIndex
     *            int column index
     * @return column with index
     */
    protected int getColumnWidth(int columnIndex) {
        // The name column gets 75; the expression column, and any other index, gets 150.
        return columnIndex == 0 ? 75 : 150;
    }

    /**
     * 是否在行头显示序号
     * 
     * @return <code>true</code>在行头显示序号 <code>false</code>不显示序号
     */
    public boolean isRowHeaderVisible() {
        return false;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #canModify(java.lang.Object, int)
     */
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    /**
     * 取得列风格
     * 
     * @param columnIndex
     *            int
     * @return int
     */
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }
}
