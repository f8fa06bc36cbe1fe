/*
 * Cell editor for debug parameter values that pairs a text field with a button. The text field
 * becomes read-only when the edited DebugInitVar has a big-data type. The button's action depends
 * on the parameter: if it already holds a ResultSet, a preview dialog opens; a CURSOR parameter
 * without one gets a warning; anything else opens the editable LOB content dialog. That dialog's
 * operator writes changes back to the variable and refreshes the table.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dialog.DebugPreviewDataDialog;
import com.norrolix.manager.model.DebugInitVar;

import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * 调试参数大字段值的单元格编辑器类
 * 
 */
class LobTextButtonCellEditor extends TableTextButtonCellEditor
{
    private DebugInitVarTableViewer debugInitVarTableViewer;

    public LobTextButtonCellEditor(DebugInitVarTableViewer debugInitVarTableViewer)
    {
        super(debugInitVarTableViewer.getTable());
        this.debugInitVarTableViewer = debugInitVarTableViewer;
    }

    /**
     * @see com.norrolix.common.gui.table.TableTextButtonCellEditor#getTextStyle()
     */
    public int getTextStyle()
    {
        // With no value loaded yet, the text field keeps the default style.
        Object object = this.getValue();
        if (object == null)
        {
            return SWT.NULL;
        }
        return SQLUtil.isBigData(((DebugInitVar) object).getParameterTypeName()) ? SWT.READ_ONLY : SWT.NULL;
    }

    /**
     * @see com.norrolix.common.gui.table.TableTextButtonCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     */
    protected Object openDialogBox(Control cellEditorWindow)
    {
        Object[] elements = debugInitVarTableViewer.getSelectionElements();
        // Acts only when exactly one row is selected; with zero or several rows nothing opens.
        if (elements.length == 1)
        {
            DebugInitVar debugInitVar = (DebugInitVar)elements[0];
            if (debugInitVar.getData()!=null && debugInitVar.getData() instanceof ResultSet)
            {
                DebugPreviewDataDialog debugPreviewDataDialog = new DebugPreviewDataDialog(cellEditorWindow.getShell(), (ResultSet) debugInitVar.getData());
                debugPreviewDataDialog.open();
            }
            else if(debugInitVar.getParameterTypeName().equalsIgnoreCase("CURSOR"))
            {
                SimpleMessageDialog.openWarning(this.getControl().getShell(), Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.no_resultset"));
            }
            else
            {
               LobViewContentOperator lobViewContentOperator=new LobViewContentOperator(debugInitVarTableViewer,debugInitVar);
               LobViewContentDialog lobViewContentDialog=new LobViewContentDialog(cellEditorWindow.getShell(), Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.big_data_editor"), lobViewContentOperator, true);
               lobViewContentDialog.open();
            }
        }
        // Always returns null. Changes made in the LOB dialog reach the variable through
        // LobViewContentOperator, not through this return value.
        return null;
    }

}
