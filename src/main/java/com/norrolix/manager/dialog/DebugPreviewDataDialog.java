package com.norrolix.manager.dialog;

import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.dialog.BasePreviewDataDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.ResultSet;

import org.eclipse.swt.widgets.Shell;

/**
 * Shows pages of rows from a ResultSet handed in by the caller, using the shared preview-data
 * dialog for display and paging.
 */
public class DebugPreviewDataDialog extends BasePreviewDataDialog {

    private ResultSet rs;

    public DebugPreviewDataDialog(Shell shell, ResultSet rs) {
        super(shell);
        this.rs = rs;
        setSql("select 1");
    }

    /**
     * Ignores the session and passes offset and pageSize to the processor before it reads the held
     * ResultSet; any exception is shown in an error dialog and null is returned.
     */
    protected SQLTable getSQLTable(Session session, DefaultResultSetProcessor resultSetProcessor, long offset,
            int pageSize) {
        SQLTable sqlTable = null;
        try {
            resultSetProcessor.setOffset(offset);
            resultSetProcessor.setMaxRows(pageSize);
            sqlTable = resultSetProcessor.process(rs);
        } catch (Exception e) {
            ExceptionDialog.showException(getShell(), e.getMessage(), e, false);
        }
        return sqlTable;
    }

}
