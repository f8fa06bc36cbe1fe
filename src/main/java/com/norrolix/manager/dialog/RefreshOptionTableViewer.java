/*
 * Shows one headerless, left-aligned column with no row header, and each element appears as its
 * toString text, or blank when the element is null.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class RefreshOptionTableViewer extends CommonTableViewer {

    public RefreshOptionTableViewer(Composite parent) {
        super(parent, SWT.BORDER | SWT.READ_ONLY | SWT.FULL_SELECTION);

        initTableViewer();
    }

    private void initTableViewer() {
        // One column with an empty title, which is never shown because isHeaderVisible returns
        // false.
        setElements(new String[] { "" }, null);
    }

    public boolean isHeaderVisible() {
        return false;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    protected Object getColumnText(Object element, int columnIndex) {
        if (element != null) {
            return element.toString();
        } else {
            return "";
        }
    }

    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }

}
