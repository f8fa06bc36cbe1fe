/*
 * Displays terminal sessions in a read-only two-column table of name and startup command, where
 * each row holds a TerminalSessionModel. Double-clicking a row closes the owning group dialog and
 * opens that session in a terminal editor. removeSelections lets the dialog drop the selected rows
 * and get them back, so it can update the stored data.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TerminalSessionTableViewer extends CommonTableViewer {

    private static final String[] COLUMN_NAMES = {
            Messages.getMessage("manager.terminalSessionTableViewer.name"),
            Messages.getMessage("manager.terminalSessionTableViewer.init_cmd") };

    public TerminalSessionTableViewer(Composite parent, TerminalSessionGroupDialog dialog) {
        super(parent);
        // Sets only the column headers; rows are added later by the dialog.
        setElements(COLUMN_NAMES, null);
        addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                TableCell tableCell = getFocusCell();
                int row = tableCell.getRow();
                TerminalSessionModel model = (TerminalSessionModel) getElement(row);
                // syncExec makes sure the dialog has finished closing before model.open runs.
                Display.getDefault().syncExec(() -> {
                    dialog.close();
                });
                model.open();
            }
        });
        ((NatTableViewer) getProxy()).getNatTable().setBackground(GUIHelper.COLOR_WHITE);
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Column 0 (name) is 150 pixels wide; every other index, here only the command column, is
        // 369.
        return columnIndex == 0 ? 150 : 369;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        TerminalSessionModel model = (TerminalSessionModel) element;
        return columnIndex == 0 ? model.getName() : model.getCmd();
    }

    /**
     * Returns the selection whether or not anything was removed, so callers get null or an empty
     * array when no row was selected.
     */
    public Object[] removeSelections() {
        Object[] selections = getSelectionElements();
        if (selections != null && selections.length > 0) {
            remove(selections);
        }
        return selections;
    }

    /**
     * Cells never enter edit mode; changes go through TerminalSessionDialog instead.
     */
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }

    public int getTableType() {
        return 5;
    }

    public boolean isAutoResizeRows() {
        return true;
    }

    public boolean isFilledWithGrid() {
        return false;
    }

    public boolean isAutoResizeColumns() {
        return false;
    }

    public boolean isCurCellEditable() {
        return false;
    }
}
