/*
 * Read-only two-column table for a profile's resource limits. Each element is a String array:
 * entry 0 fills the key column and entry 1 fills the value column.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ProfileResourceLimitTableViewer extends CommonTableViewer {
    /**
     * Resolved once per viewer; the order must match the indexes that getColumnText and
     * getColumnStyle use.
     */
    private String[] columnNames = new String[] {
            Messages
            .getMessage("manager.dialog.profile_property_dialog.tableview_object_col_key"),
            Messages
            .getMessage("manager.dialog.profile_property_dialog.tableview_object_col_value")
        };

    public ProfileResourceLimitTableViewer(Composite parent) {
        super(parent, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
        // Sets the headers with no rows yet; the owner supplies rows later by passing the array of
        // limit pairs.
        setElements(columnNames, null);
    }
    
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        // Every element must be a String array with at least two entries, or the cast or index
        // access throws.
        String[] resourceLimit = (String[])element;
        switch(columnIndex){
        case 0:
            text = resourceLimit[0];
            break;
        case 1:
            text = resourceLimit[1];
            break;
        }
        return text;
    }

    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }
    
    public boolean isRowHeaderVisible() {
        return false;
    }
    
    /**
     * Both known columns are fixed at 150; any other index keeps the superclass width.
     */
    protected int getColumnWidth(int columnIndex) {
        int width = super.getColumnWidth(columnIndex);
        switch (columnIndex) {
        case 0:
            width = 150;
            break;
        case 1:
            width = 150;
            break;
        }
        return width;
    }

    /**
     * Values are centred and keys are left-aligned.
     */
    protected int getColumnStyle(int columnIndex) {
        if (columnIndex == 1) {
            return SWT.CENTER;
        }
        return SWT.LEFT;
    }

}
