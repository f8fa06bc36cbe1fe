/*
 * Single-selection, read-only table listing the overrides of a user-defined operator, one row per
 * UDOperatorOverride. It has seven columns: id, system flag, function schema, function name, left
 * and right argument types, and creation date. The order of columnNames must match the indices
 * used by getColumnText, getColumnWidth and getColumnStyle.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.UDOperatorOverride;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class UDOperatorOverrideTableViewer extends CommonTableViewer {
    private String[] columnNames = new String[]{
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_id"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_issystem"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_function_schema_name"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_function_name"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_leftarg"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_rightarg"),
            Messages.getMessage("manager.dialog.udoperator_property_dialog.tableview_override_col_crtdate")
    };

    public UDOperatorOverrideTableViewer(Composite parent) {
        super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

        // Registers the column headers with a null element list, so the table starts with no rows.
        setElements(columnNames, null);
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        // Elements must be UDOperatorOverride instances, or the cast fails; an index outside 0 to
        // 6 returns an empty string.
        UDOperatorOverride udOperatorOverride = (UDOperatorOverride) element;
        String text = "";
        switch (columnIndex) {
            case 0:
                text = udOperatorOverride.getId();
                break;
            case 1:
                // Type 2 shows the second entry of StringUtil.strYN; any other type shows the
                // first.
                text = (udOperatorOverride.getType() == 2) ? StringUtil.strYN[1] : StringUtil.strYN[0];
                break;
            case 2:
                text = udOperatorOverride.getFunctionSchemaName();
                break;
            case 3:
                text = udOperatorOverride.getFunctionName();
                break;
            case 4:
                text = udOperatorOverride.getLeftArgType();
                break;
            case 5:
                text = udOperatorOverride.getRightArgType();
                break;
            case 6:
                text = udOperatorOverride.getCreateDate();
                break;
        }
        return text;
    }

    /**
     * Every cell is read-only, whatever the element or column.
     */
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Starts from the base width so any index outside 0 to 6 keeps the default. The date
        // column is widest at 180 pixels, the id narrowest at 60, and the rest are 120.
        int width = super.getColumnWidth(columnIndex);
        switch (columnIndex) {
            case 0:
                width = 60;
                break;
            case 1:
                width = 120;
                break;
            case 2:
                width = 120;
                break;
            case 3:
                width = 120;
                break;
            case 4:
                width = 120;
                break;
            case 5:
                width = 120;
                break;
            case 6:
                width = 180;
                break;
        }
        return width;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        // Only the system-flag column is centered; all other columns are left-aligned.
        if (columnIndex == 1) {
            return SWT.CENTER;
        }
        return SWT.LEFT;
    }

}
