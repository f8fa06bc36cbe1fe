/*
 * Keeps a column's SQLColumn flags in step with the check buttons in a column-definition table. On
 * a click it maps the button back to its cell, fetches that row's TableCreateColumnModel and
 * updates the column. The primary-key column (0) also drives the not-null button (column 3) of the
 * same row, so the two flags agree. Each listener instance serves the one column index given to
 * its constructor.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.manager.model.TableCreateColumnModel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * CheckButton编辑器事件监听
 * <p>
 * <p>
 * 
 */
public class CheckButtonCellEditorListener extends SelectionAdapter {

    /** TableViewer */
    private TableCreateColumnTableViewer tv;

    /** 按钮编辑器 */
    private TableButtonCellEditor ce;

    /** 列序号 */
    private int columnIndex = 0;

    /**
     * @param tv
     *            TableViewer
     * @param ce
     *            按钮编辑器
     * @param columnIndex
     *            列序号
     */
    public CheckButtonCellEditorListener(TableCreateColumnTableViewer tv, TableButtonCellEditor ce, int columnIndex) {
        this.tv = tv;
        this.ce = ce;
        this.columnIndex = columnIndex;
    }

    /**
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        Button btn = (Button) e.widget;
        // The cell editor maps the clicked button back to its cell, whose row locates the model
        // element.
        TableCell tableCell = ce.getTableCell(btn);
        TableCreateColumnModel model = (TableCreateColumnModel) tv.getElement(tableCell.getRow());
        SQLColumn column = model.getColumn();
        switch (columnIndex) {
            case 0: // 主键
                column.setPrimaryKey(btn.getSelection());
                // A primary key cannot be nullable, so allowNull is cleared and the row's not-null
                // button is checked and disabled. SWT's setSelection fires no selection event, so
                // the model is updated directly here rather than through the column-3 listener.
                if (btn.getSelection()) {
                    column.setAllowNull(false);
                    Button button = ce.getButton(3, tableCell.getRow());
                    button.setSelection(true);
                    button.setEnabled(false);
                } else {
                    // Unchecking the key makes the column nullable again and leaves the not-null
                    // button unchecked and usable.
                    column.setAllowNull(true);
                    Button button = ce.getButton(3, tableCell.getRow());
                    button.setSelection(false);
                    button.setEnabled(true);
                }
                break;
            case 3: // 非空
                // The not-null check is the inverse of allowNull: checked means the column may not
                // hold nulls.
                column.setAllowNull(!btn.getSelection());
                break;
            // Clicks in any other column leave the model unchanged.
            default:
                break;
        }
    }
}
