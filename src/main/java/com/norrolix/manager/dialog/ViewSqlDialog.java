/*
 * Shows a block of SQL text read-only in a resizable modal dialog and lets the user save it to a
 * file. The constructor stores the trimmed text, createDialogArea displays it, and save() writes
 * that same stored string. The file therefore holds exactly what is shown.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 显示视图SQL
 */
public class ViewSqlDialog extends Dialog {

    /**
     * Custom button id that buttonPressed routes to save().
     */
    private static final int SAVE_AS_BUTTON_ID = 100;

    private String content;

    public ViewSqlDialog(Shell parent, String content){
        super(parent);
        this.content = StringUtil.trimToEmpty(content);

        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // The fixed size is set before the shell is centered.
        shell.setSize(600, 500);
        shell.setText("SQL");
        SWTUtility.centerShell(shell);

        WorkbenchManager.setHelp(shell, "com.norrolix.manager.ViewSQLDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Read-only is requested through both the style bits and setEditable.
        SqlTextViewer sqlTextViewer = new SqlTextViewer(rootComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
                | SWT.WRAP | SWT.READ_ONLY);
        sqlTextViewer.setEditable(false);
        sqlTextViewer.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
        sqlTextViewer.setText(content);

        return rootComposite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the default button; Save is not.
        createButton(parent, SAVE_AS_BUTTON_ID, Messages.getMessage("manager.dialog.view_sql_dialog.save"), false);
        createButton(parent, IDialogConstants.CLOSE_ID, Messages.getMessage("manager.dialog.view_sql_dialog.close"),
                true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Close is handled directly. Save does not close the dialog, so the text can be saved more
        // than once.
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else if (buttonId == SAVE_AS_BUTTON_ID) {
            save();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    private void save() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
        fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
        // A null path means the user cancelled, and nothing is written.
        String filePath = fileDialog.open();
        if (filePath != null) {
            File file = new File(filePath);
            // 是否存在这个文件
            if (file.exists()) {
                // Declining the overwrite prompt returns without touching the existing file.
                if (!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage(
                        "general.io.file.overwrite", new Object[] { filePath }))) {
                    return;
                }
            }
            try {
                // Always written as UTF-8; an IOException is reported in an error dialog, and the
                // SQL dialog stays open.
                FileUtil.writeText(new File(filePath), content, "UTF-8");
            } catch (IOException ex) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("manager.dialog.view_sql_dialog.save_fail"), ex);
            }
        }
    }
}
