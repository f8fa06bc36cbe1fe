/*
 * Shows index definitions as read-only rows in a four-column SWT table, one IndexModel per row:
 * name, type, table space and the column-and-order string. Rows enter through addElement, which
 * appends the index and then selects it. getColumnText turns each row into cell text, and
 * canModify keeps every cell from being edited.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.TableSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class IndexTableViewer extends CommonTableViewer {

    /**
     * Header labels come from the message bundle. Their order must match the column indexes
     * handled in getColumnText, where 0 is the name and 3 is the column-and-order string.
     */
    private final String[] columnNames = {
            Messages.getMessage("manager.dialog.table_dialog.tableview_index_name"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_index_type"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_table_space"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_index_column_and_order") };

    public IndexTableViewer(Composite parent) {
        super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        // The columns are set up right after the superclass constructor, before any row can be
        // added.
        initTableViewer();
    }

    private void initTableViewer() {
        setElements(columnNames, null);
    }

    @Override
    public boolean isAutoResizeColumns() {
        return false;
    }

    public void addElement(IndexModel index) {
        // The new row is selected straight after it is added, so the freshly added index is the
        // highlighted one.
        add(index);
        this.selectElement(index);
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        // Every element is cast to IndexModel, so rows added through add must be IndexModel
        // instances or this cast throws ClassCastException.
        IndexModel indexModel = (IndexModel) element;
        switch (columnIndex) {
        case 0:
            text = indexModel.getName();
            break;

        case 1:
            text = indexModel.getTypeName();
            break;

        case 2:
            TableSpace ts = indexModel.getTs();
            // An index with no table space shows the localized default label instead of an empty
            // cell.
            text = ts == null ? Messages.getMessage("manager.dialog.index_dialog.default") : ts.getName();
            break;

        case 3:
            text = indexModel.getIndexColumnString();
            break;
        }
        return text;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Only the table space column is narrow, at 75. The name, type and column-order columns
        // each get 150.
        return columnIndex == 2 ? 75 : 150;
    }

    @Override
    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }
}
