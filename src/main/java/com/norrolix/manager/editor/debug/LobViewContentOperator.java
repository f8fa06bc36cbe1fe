/*
 * Validates and stores new content for a debug parameter edited in the LOB content dialog. check
 * rejects a file choice for a non-binary, non-big-data parameter when the file is missing, is not
 * a regular file, or is longer than 8188 bytes. saveData then stores the value by kind: null as
 * is, binary files as FileBlob, big-data text files as FileClob, other text files as their read
 * contents, and typed text as a string. Afterwards it refreshes the variable's row in the table.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.manager.model.DebugInitVar;
import com.norrolix.tool.dialog.AbstractViewContentOperator;

import java.io.File;
import java.io.IOException;

/**
 * 该类用于存放获取文件信息，存文件信息，修改列数据值
 *
 */
class LobViewContentOperator extends AbstractViewContentOperator {

    private DebugInitVar debugInitVar;
    private DebugInitVarTableViewer debugInitVarTableViewer;

    /**
     * @param debugInitVarTableViewer 调试参数表格
     * @param debugInitVar 调试参数
     */
    public LobViewContentOperator(DebugInitVarTableViewer debugInitVarTableViewer,DebugInitVar debugInitVar) {
        this.debugInitVar=debugInitVar;
        // A base-class field, seeded with the parameter's current value.
        this.data=debugInitVar.getData();
        this.debugInitVarTableViewer=debugInitVarTableViewer;
    }
    
    public DebugInitVar getDebugInitVar() {
        return debugInitVar;
    }

    public void setDebugInitVar(DebugInitVar debugInitVar) {
        this.debugInitVar = debugInitVar;
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentOperator#check(java.lang.Object,boolean,boolean,boolean)
     */
    public boolean check(Object data,boolean setNull, boolean fileWay, boolean binary) {
        // Null means the value is being cleared, which needs no checks.
        if (data == null) {
            return true;
        }
        if (fileWay) {
            // Only non-binary files for non-big-data types are checked, since saveData reads their
            // content into a plain string. Binary and big-data files are instead wrapped as file
            // objects by path.
            if (!binary&&!SQLUtil.isBigData(debugInitVar.getParameterTypeName())) {
                String value = String.valueOf(data);
                File tmpFile = new File(value);
                if (!tmpFile.exists()||!tmpFile.isFile()) {
                        SimpleMessageDialog.openWarning(null, Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.file_not_exist",new Object[]{value}));
                        return false;
                }else if (tmpFile.length()>8188) {
                    SimpleMessageDialog.openWarning(null, Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.not_big_data_and_content_too_long"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @see com.norrolix.tool.dialog.AbstractViewContentOperator#saveData(java.lang.Object,boolean,boolean,boolean)
     */
    public void saveData(Object data,boolean setNull, boolean fileWay, boolean binary) {
        if (data == null) {
            // Clears the value; the row is still refreshed at the end.
            this.debugInitVar.setData(data);
        } else {
            String value = String.valueOf(data);
            if (fileWay) {
                if (binary) {
                	// Binary files are wrapped by path, whatever the parameter type.
                	this.debugInitVar.setData(new FileBlob(value));
                } else{
                	if(SQLUtil.isBigData(this.debugInitVar.getParameterTypeName())){
                		this.debugInitVar.setData(new FileClob(value));
                	}else{
                		// 文件
                        try {
                            File tmpFile = new File(value);
                            // Reads the file with the encoding FileUtil detects for it, so the
                            // stored value is the file's text rather than its path.
                            String tmpStr = FileUtil.readText(tmpFile, FileUtil.getFileEncode(tmpFile));
                            this.debugInitVar.setData(tmpStr);
                        } catch (IOException e) {
                            // On a read failure, the old value stays and the table is not
                            // refreshed.
                            SimpleMessageDialog.openError(null, Messages.getMessage("manager.editor.debug.debug_init_var_table_viewer.failed_to_read_file",new Object[]{value}), e.getCause());
                            return;
                        }
                	}
                }
            } else {
                // Text typed in the dialog is stored in its string form.
                this.debugInitVar.setData(value);
            }
        }
        debugInitVarTableViewer.refresh(this.debugInitVar);
    }

}
