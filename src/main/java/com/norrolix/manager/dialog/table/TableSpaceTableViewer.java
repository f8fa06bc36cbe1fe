/*
 * A one-column, multi-select table in which each row is a TableSpaceChooseModel whose name is
 * picked from a combo of the table space names given at construction. Rows can be added with a
 * default name, deleted, or moved up and down. Deleting and moving both rebuild the row order by
 * removing rows and appending them again through addColumn. Editing column 0 goes through the
 * combo editor, whose selected index arrives in modify and is mapped back to item text before it
 * is stored on the model.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.TableSpaceChooseModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TableSpaceTableViewer extends CommonTableViewer {
    /** The comboCellEditor */
    private TableComboBoxCellEditorExt comboCellEditor = null;

    /** The table column names */
    private final String[] tableColumnNames = { Messages.getMessage("manager.dialog.partition_group_dialog.col_storage") };

    /** The table space name list */
    private List<String> tableSpaceNameList;

    /**
     * TableSpaceTableViewer construction
     * @param parent the parent composite
     * @param tableSpaceNameList the table space name list
     */
    public TableSpaceTableViewer(Composite parent, List<String> tableSpaceNameList) {
        super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        this.tableSpaceNameList = tableSpaceNameList;
        // Must run after the list is stored, because the combo editor's items are copied from it.
        initTableViewer();
    }

    /**
     * Init table viewer
     */
    private void initTableViewer() {
        setElements(tableColumnNames, null);
        comboCellEditor = new TableComboBoxCellEditorExt(this, tableSpaceNameList.toArray(new String[0]), SWT.BORDER);
        // The dropdown shows ten names before it scrolls.
        comboCellEditor.setVisibleItemCount(10);
        setCellEditor(0, comboCellEditor);
    }

    /**
     * Get table space columns
     * @return the values of column
     */
    public TableSpaceChooseModel[] getColumns() {
        // Casts each inherited element, so a row that is not a TableSpaceChooseModel throws
        // ClassCastException here.
        TableSpaceChooseModel[] columns = new TableSpaceChooseModel[elements.length];
        for (int i = 0; i < elements.length; i++) {
            columns[i] = (TableSpaceChooseModel) elements[i];
        }
        return columns;
    }

    /**
     * Add a new column
     * @return the new column
     */
    public TableSpaceChooseModel addNewColumn() {
        TableSpaceChooseModel model = new TableSpaceChooseModel();
        // A new row defaults to the first table space name, or to an empty string when the list is
        // null or empty.
        model.setName(tableSpaceNameList != null && tableSpaceNameList.size() > 0 ? tableSpaceNameList.get(0) : "");
        addColumn(model);

        // Selecting and revealing the new row lets the user edit it at once, even when the table
        // has scrolled.
        selectElements(new Object[] { model });
        reveal(model);
        return model;
    }

    /**
     * Add a column element to the table
     * @param element the column element
     */
    public void addColumn(Object element) {
        TableSpaceChooseModel model = (TableSpaceChooseModel) element;

        add(new Object[] { model });
    }

    /**
     * Delete selected column
     * @return the deleted columns
     */
    public Object[] deleteSelectColumn() {

        // Returns null when nothing is selected; otherwise it returns the selected objects after
        // they are removed.
        Object[] selectElements = getSelectionElements();
        if (selectElements == null || selectElements.length == 0) {
            return null;
        }
        // After removal, the selection moves to the row above this index, or to row 0 when the
        // first selected row was at the top.
        int fastIndex = indexOf(selectElements[0]);
        List<Object> unSelectElements = new ArrayList<Object>();
        int index = indexOf(selectElements[0]);
        // Only rows after the first selected one are examined, and those that are not selected are
        // kept in order so they can be appended back. For example, with rows A,B,C,D and B,D
        // selected, C is kept, rows B through D are removed, and C is appended, leaving A,C with A
        // selected.
        for (int i = index + 1; i < getElementCount(); i++) {
            Object element = getElement(i);
            if (!isSelectElement(selectElements, element))
                unSelectElements.add(element);
        }
        for (int i = getElementCount() - 1; i >= index; i--) { //需移除未选中项
            remove(getElement(i));
        }

        if (unSelectElements.size() != 0) {
            remove(unSelectElements.toArray());
            for (int i = 0; i < unSelectElements.size(); i++) {
                addColumn(unSelectElements.get(i));
            }
        }
        if (fastIndex != 0) {
            setSelection(fastIndex - 1);
        } else
            setSelection(0);
        return selectElements;
    }

    /**
     * Moves every selected row one place up or down by reordering a full element array in
     * newOrder, then rebuilding the table and reselecting the moved rows.
     */
    public void upAndDownSelectColumn(boolean up) {
        Object[] selectElements = getSelectionElements();
        if (selectElements.length == 0)
            return;
        Object[] allElements = getElements();
        newOrder(allElements, selectElements, up);

        // Removing every row and re-adding them is how the new order reaches the table, because
        // addColumn only appends.
        remove(elements);
        for (int i = 0; i < allElements.length; i++) {
            addColumn(allElements[i]);
        }
        selectElements(selectElements);
        reveal(selectElements[0]);
    }

    /**
     * Uses identity, not equals, so two models with the same name are still told apart.
     */
    private boolean isSelectElement(Object[] selectElements, Object element) {
        for (Object obj : selectElements) {
            if (obj == element) {
                return true;
            }
        }
        return false;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    protected int getTextEditorStyle(int columnIndex) {
        return SWT.LEFT;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        if (columnIndex == 0) {
            return SWT.LEFT;
        } else {
            return super.getColumnStyle(columnIndex);
        }
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        if (columnIndex == 0) {
            // The only column gets a fixed width of 360 pixels.
            return 360;
        } else {
            return super.getColumnWidth(columnIndex);
        }
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        TableSpaceChooseModel model = (TableSpaceChooseModel) element;
        switch (columnIndex) {
        case 0:
            text = model.getName();
            break;
        default:
            break;
        }
        return text;
    }

    protected boolean canModify(Object element, int columnIndex) {
        return true;
    }

    /**
     * Apply an edited value; for the table space column the new value is the
     * selected combo index, which is mapped back to the item text.
     */
    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        TableSpaceChooseModel model = (TableSpaceChooseModel) element;
        String oldText = getColumnText(element, columnIndex).toString();
        String newText = StringUtil.trimToEmpty(newValue.toString());
        if (columnIndex == 0) {
            try {
                // The combo reports -1 when no item is chosen, and that case falls back to the
                // first item.
                if (StringUtil.equals(newValue.toString(), "-1")) {
                    newText = comboCellEditor.getItems()[0];
                } else {
                    // The trimmed value is parsed as an index into the combo items; for example,
                    // items A,B with value "1" give B.
                    newText = comboCellEditor.getItems()[Integer.parseInt(newText)];
                }
            } catch (Exception e) {
                // A non-numeric or out-of-range index, or -1 when there are no items, lands here
                // and yields the first item, or an empty string.
                newText = comboCellEditor.getItems().length > 0 ? comboCellEditor.getItems()[0] : "";
            }
        }

        // An unchanged name skips the model update, the refresh and super.modify.
        if (StringUtil.equals(oldText, newText)) {
            return;
        }
        // An empty result never clears the name; the old name is kept.
        if (StringUtil.isEmpty(newText)) {
            newText = oldText;
        }
        switch (columnIndex) {
        case 0:
            model.setName(newText);
            refresh(element);
            break;
        default:
            break;
        }
        super.modify(element, columnIndex, newText);

    }

    public TableCellEditorValidator createTableCellEditorValidator() {
        return new TableCellEditorValidator(this);
    }

    public void processInvalidValue(Control editorControl, String errorMessage) {
        SimpleMessageDialog.openError(this.getTable().getShell(), errorMessage);
    }

    @Override
    protected void newOrder(Object[] objs, Object[] selObjs, boolean up) {
        int idx;
        Object temp;
        if (up) {
            for (int i = 0; i < selObjs.length; i++) {
                idx = getIndex(objs, selObjs[i]);
                // When moving up, a row swaps with its upper neighbour only if that neighbour is
                // not selected, so a selected block at the top stays put and keeps its inner
                // order. For example, A,B,C,D with B,D selected become B,A,D,C.
                if ((idx - 1 >= 0) && (!contains(selObjs, objs[idx - 1]))) {
                    temp = objs[idx - 1];
                    objs[idx - 1] = objs[idx];
                    objs[idx] = temp;
                }
            }
        } else {
            // When moving down, the selection array is walked backwards so the lower selected rows
            // move first and make room; for example, A,B,C with A,B selected become C,A,B.
            for (int i = selObjs.length - 1; i >= 0; i--) {
                idx = getIndex(objs, selObjs[i]);
                if ((idx + 1 < objs.length) && (!contains(selObjs, objs[idx + 1]))) {
                    temp = objs[idx + 1];
                    objs[idx + 1] = objs[idx];
                    objs[idx] = temp;
                }
            }

        }
    }

    /**
     * Compares by identity and returns -1 when the object is absent.
     */
    private int getIndex(Object[] objs, Object obj) {
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == obj)
                return i;
        }
        return -1;
    }

    private boolean contains(Object[] objs, Object obj) {
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == obj)
                return true;
        }
        return false;
    }
}
