/*
 * Shows a list of AuditCondition models as rows with a name column and three checkbox columns for
 * all, success and fail. One TableButtonCellEditor supplies the checkboxes of columns 1 to 3, and
 * one shared CheckCellEditorListener reacts to clicks by writing the flag back to the model. A row
 * named ALL acts as a master: toggling it sets that flag on every row and then rebuilds all rows,
 * so each checkbox is recreated from its model. Rows are meant to enter through addElements, which
 * creates and fills a row's checkboxes right after adding it.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.AuditCondition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 定义审计对象表格面板，主要用于监控选项选择
 */
class AuditConditionTableViewer extends CommonTableViewer {

    /**
     * Header texts whose positions give the column indexes used below: 0 name, 1 all, 2 success, 3
     * fail.
     */
    private String[] columnNames = new String[] { Messages.getMessage("manager.dialog.audit_setting_dialog_obj.name"),//$NON-NLS-1$
            Messages.getMessage("manager.dialog.audit_setting_dialog_obj.all"),//$NON-NLS-1$
            Messages.getMessage("manager.dialog.audit_setting_dialog_obj.success"),//$NON-NLS-1$
            Messages.getMessage("manager.dialog.audit_setting_dialog_obj.fail") };//$NON-NLS-1$

    /**
     * One editor instance holds the checkbox controls of every row in columns 1 to 3, addressed by
     * column and row index.
     */
    private TableButtonCellEditor checkCellEditor;
    private CheckCellEditorListener checkCellEditorListener;

    public AuditConditionTableViewer(Composite parent) {
        super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

        // Column and editor setup runs once, right after the base table exists.
        initTableViewer();
    }

    private void initTableViewer() {
        // No rows yet: they arrive later through addElements.
        setElements(columnNames, null);

        checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
        checkCellEditorListener = new CheckCellEditorListener(this, checkCellEditor);

        setCellEditor(1, checkCellEditor);
        setCellEditor(2, checkCellEditor);
        setCellEditor(3, checkCellEditor);

        checkCellEditor.addSelectionListener(1, checkCellEditorListener);
        checkCellEditor.addSelectionListener(2, checkCellEditorListener);
        checkCellEditor.addSelectionListener(3, checkCellEditorListener);
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        // Only the name column returns text; columns 1 to 3 show their state through the checkbox
        // buttons, so they yield an empty string.
        String text = ""; //$NON-NLS-1$
        AuditCondition model = (AuditCondition) element;

        if (columnIndex == 0) {
            text = model.getName();
        }

        return text;
    }

    /**
     * Adds each element in order and right away activates its checkboxes; a null array adds
     * nothing.
     */
    public void addElements(Object[] elements) {
        if (elements != null) {
            Object[] orgElements = elements;
            for (Object element : orgElements) {
                add(element);

                // Must follow add, because initCellEidtor finds the row by indexOf.
                initCellEidtor(element);
            }
        }
    }

    /**
     * Walks from the last row to the first, so removing a row does not shift the index of a row
     * still to be handled; each row's checkboxes are deactivated before the row goes, while
     * indexOf can still find it.
     */
    public void removeAll() {
        if ((elements == null) || (elements.length == 0))
            return;

        for (int i = elements.length - 1; i >= 0; i--) {
            destroyCellEditor(elements[i]);

            remove(elements[i]);
        }
    }

    /**
     * Keeps the current element array, clears the table and re-adds the same elements, so every
     * checkbox is built anew from its model's flags; used after a master-row click changed many
     * models at once.
     */
    private void refreshAllElements() {
        Object[] orgElements = elements;

        removeAll();

        addElements(orgElements);
    }

    private void initCellEidtor(Object element) {
        int index = indexOf(element);
        AuditCondition model = (AuditCondition) element;

        // Activates the three checkbox cells of this row, then copies the model's all, success and
        // fail flags into their buttons.
        activeCellEditor(1, index);
        activeCellEditor(2, index);
        activeCellEditor(3, index);

        Button btn = (Button) checkCellEditor.getControl(1, index);
        btn.setSelection(model.isAll());

        btn = (Button) checkCellEditor.getControl(2, index);
        btn.setSelection(model.isSucc());

        btn = (Button) checkCellEditor.getControl(3, index);
        btn.setSelection(model.isFail());
    }

    private void destroyCellEditor(Object element) {
        int index = indexOf(element);

        deactiveCellEditor(1, index);
        deactiveCellEditor(2, index);
        deactiveCellEditor(3, index);
    }

    /**
     * Returning false for every column keeps the base viewer from opening its own editors; changes
     * come only through the checkbox listener.
     */
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Name column 200 wide, each checkbox column 60.
        if (columnIndex == 0)
            return 200;
        else
            return 60;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        if (columnIndex == 0)
            return SWT.LEFT;
        else
            return SWT.CENTER;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    /**
     * Maps a clicked checkbox back to its row and column through the editor's TableCell, then
     * updates the matching model flag.
     */
    class CheckCellEditorListener extends SelectionAdapter {

        private AuditConditionTableViewer tv;
        private TableButtonCellEditor ce;

        public CheckCellEditorListener(AuditConditionTableViewer tv, TableButtonCellEditor ce) {
            this.tv = tv;
            this.ce = ce;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Button btn = (Button) e.widget;

            TableCell tableCell = ce.getTableCell(btn);

            AuditCondition model = (AuditCondition) tv.getElement(tableCell.getRow());

            switch (tableCell.getColumn()) {
            case 1:
                // Master row, name matched ignoring case: its new state is copied into the all
                // flag of every element, itself included, and the table is rebuilt so all buttons
                // show it.
                if (StringUtil.equalsIgnoreCase("ALL", model.getName())) {//$NON-NLS-1$
                    boolean select = btn.getSelection();
                    if (select) {
                        for (Object element : elements) {
                            ((AuditCondition) element).setAll(true);
                        }
                    } else {
                        for (Object element : elements) {
                            ((AuditCondition) element).setAll(false);
                        }
                    }

                    refreshAllElements();
                } else {
                    // Ordinary row: only its own flag changes. Unchecking also clears the flag of
                    // the first element and unchecks the row 0 button; checking never re-checks
                    // it. Example: rows ALL, A, B all checked, unchecking A leaves ALL and A
                    // unchecked and B checked.
                    model.setAll(btn.getSelection());

                    if (!btn.getSelection()) {
                        ((AuditCondition) elements[0]).setAll(false);

                        checkCellEditor.getButton(1, 0).setSelection(false);
                    }
                }

                break;
            case 2:
                // Same master and ordinary-row rules as column 1, applied to the success flag.
                if (StringUtil.equalsIgnoreCase("ALL", model.getName())) {//$NON-NLS-1$
                    for (Object element : elements) {
                        ((AuditCondition) element).setSucc(btn.getSelection());
                    }

                    refreshAllElements();
                } else {
                    model.setSucc(btn.getSelection());

                    if (!btn.getSelection()) {
                        ((AuditCondition) elements[0]).setSucc(false);

                        checkCellEditor.getButton(2, 0).setSelection(false);
                    }
                }
                break;
            case 3:
                // Same rules again, applied to the fail flag.
                if (StringUtil.equalsIgnoreCase("ALL", model.getName())) {//$NON-NLS-1$
                    for (Object element : elements) {
                        ((AuditCondition) element).setFail(btn.getSelection());
                    }

                    refreshAllElements();
                } else {
                    model.setFail(btn.getSelection());

                    if (!btn.getSelection()) {
                        ((AuditCondition) elements[0]).setFail(false);

                        checkCellEditor.getButton(3, 0).setSelection(false);
                    }
                }
                break;
            // Column 0 has no checkbox, so any other column needs nothing.
            default:
                break;
            }
        }
    }

}
