/*
 * Menu action that opens the privilege export dialog in SQL or Excel mode. Which constructor built
 * the action sets both its label and the mode.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.action.ActionBase;

import org.eclipse.swt.widgets.Shell;

/**
 * 导出到 SQL/Excel 文件 Action
 */
class ExportToFileAction extends ActionBase {

    private Shell shell;
    private String ddl;
    private PrivInfoTableViewer pitv;

    public ExportToFileAction(Shell shell, String ddl) {
        this.shell = shell;
        this.ddl = ddl;
        setText(Messages.getMessage("manager.dialog.user_property_dialog.export_to_sql"));
    }

    public ExportToFileAction(Shell shell, PrivInfoTableViewer pitv) {
        this.shell = shell;
        this.pitv = pitv;
        setText(Messages.getMessage("manager.dialog.user_property_dialog.export_to_excel"));
    }

    @Override
    public void run() {
        // A non-empty DDL selects the SQL dialog; in every other case the viewer-based Excel
        // dialog is built.
        ExportPrivDilaog dialog = StringUtil.isNotEmpty(ddl) ? new ExportPrivDilaog(shell, ddl) : new ExportPrivDilaog(shell, pitv);
        dialog.open();
    }

}
