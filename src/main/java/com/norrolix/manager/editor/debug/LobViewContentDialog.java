/*
 * Content dialog for a single debug parameter, built on AbstractViewContentDialog and driven by a
 * LobViewContentOperator. It lists the parameter's name and data type in a two-column name/value
 * table. The content is treated as an image only when the type is a BLOB, and never as GIS data.
 * "NULL" is the text used for a null value. The DebugInitVar is taken from the operator at
 * construction, so the dialog and the operator start out describing the same parameter.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.tool.dialog.AbstractViewContentDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * 
 * 调试参数大字段内容查看对话框
 */
class LobViewContentDialog extends AbstractViewContentDialog {

	private DebugInitVar debugInitVar;
    
    public LobViewContentDialog(Shell parentShell,String title,LobViewContentOperator operator,boolean editable) {
            super(parentShell,title,operator,editable);
           // Taken from the operator so the header rows and the image check refer to the parameter
           // being edited.
           this.debugInitVar=operator.getDebugInitVar();
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#getElements()
     */
    public String[][] getElements() {
        // Two rows, each pairing a label with a value, matching the two column names returned
        // below.
        return new String[][] {
                {Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.param_name"),debugInitVar.getName()},
                {Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.data_type"),debugInitVar.getParameterTypeName()}
        };
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#getColumnNamesOfElement()
     */
    public String[] getColumnNamesOfElement() {
        return new String[] {
                Messages.getMessage("tool.dialog.view_content_dialog.name"),
                Messages.getMessage("tool.dialog.view_content_dialog.value")
        };
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#isImage()
     */
    public boolean isImage() {
        // Only a BLOB parameter type makes the dialog treat the content as an image.
        return SQLUtil.isBLOB(debugInitVar.getParameterTypeName());
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#isGis()
     */
    public boolean isGis() {
        
        return false;
    }
    
    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#isNullOperatorSrc()
     */
    public boolean isNullOperatorSrc() {
        return false;
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentDialog#getNullStr()
     */
    protected String getNullStr() {
        return "NULL";
    }

}
