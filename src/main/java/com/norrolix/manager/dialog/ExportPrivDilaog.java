/*
 * Collects a target directory, file name prefix and an overwrite-or-rename choice, then writes
 * user privileges either as DDL text to a .sql file or as table rows to an .xlsx workbook. The
 * mode is fixed by the constructor: a non-empty DDL string means SQL, otherwise rows are read from
 * the privilege table viewer. okPressed first runs checkField, which copies and validates widget
 * values into fields. service then reads only those fields, never the widgets, so it depends on
 * checkField having filled them.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class ExportPrivDilaog extends AbstractDialog {

    /**
     * Set only in Excel mode; stays null when the DDL constructor is used.
     */
    private PrivInfoTableViewer pitv;
    private String privDDL;

    private Text dirText;
    private String dirPath;

    private Text nameText;
    private String fileNamePrefix;
    private Button overwriteButton;
    private Button renameButton;
    /**
     * Taken from the overwrite radio; neither radio starts selected, so unless the user picks
     * overwrite an existing file leads to a renamed one.
     */
    private boolean overwrite;

    /**
     * Created only in Excel mode, so code must null-check it before use.
     */
    private Button xlsxButton;
    /**
     * Stays false in SQL mode because the checkbox is never created there.
     */
    private boolean firstRowIsColumnName;

    public ExportPrivDilaog(Shell parentShell, String privDDL) {
        super(parentShell);
        this.privDDL = privDDL;
    }

    public ExportPrivDilaog(Shell parentShell, PrivInfoTableViewer pitv) {
        super(parentShell);
        this.pitv = pitv;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(Messages.getMessage("tool.export.page.file_exp_info.file_setting"));

        // Fixed size in pixels; the layout is not used to compute it.
        newShell.setSize(600, 270);
    }

    public boolean isHelpAvailable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) composite.getLayout();
        // Four columns: the directory text spans two beside its label and browse button, and the
        // name row is label, text, extension label and spacer.
        layout.numColumns = 4;

        Label dirLabel = new Label(composite, SWT.NONE);
        dirLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
        dirLabel.setText(Messages.getMessage("tool.export.page.file_exp_info.file_dir"));

        dirText = new Text(composite, SWT.BORDER);
        dirText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        Button dirButton = new Button(composite, SWT.PUSH);
        dirButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
        dirButton.setText(Messages.getMessage("tool.import.page.select_file.browse"));
        dirButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                // open returns null when the user cancels, and the emptiness check then keeps the
                // current text.
                String path = dialog.open();
                if (StringUtil.isNotEmpty(path)) {
                    dirText.setText(path);
                }
            }
        });

        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
        nameLabel.setText(Messages.getMessage("page.label.filename"));

        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        Label postfixLabel = new Label(composite, SWT.NONE);
        postfixLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
        // Shows the extension that service will append, using the same empty-DDL test to choose
        // the mode.
        postfixLabel.setText(StringUtil.isEmpty(privDDL) ? ".xlsx" : ".sql");

        Label spacerLabel = new Label(composite, SWT.NONE);
        spacerLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));

        Label sameNameLabel = new Label(composite, SWT.NONE);
        sameNameLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        sameNameLabel.setText(Messages.getMessage("tool.export.page.file_exp_info.file_exist"));

        overwriteButton = new Button(composite, SWT.RADIO);
        // The label plus two radios fill three of the four columns, so the full-width checkbox
        // that follows wraps onto its own row.
        overwriteButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1));
        overwriteButton.setText(Messages.getMessage("tool.export.page.file_exp_info.overwrite"));

        renameButton = new Button(composite, SWT.RADIO);
        renameButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1));
        renameButton.setText(Messages.getMessage("tool.export.page.file_exp_info.rename"));

        if (StringUtil.isEmpty(privDDL)) {
            xlsxButton = new Button(composite, SWT.CHECK);
            // Spans all four columns and starts checked, so by default a header row is written.
            xlsxButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 4, 1));
            xlsxButton.setText(Messages.getMessage("common.checkbutton.checkname"));
            xlsxButton.setSelection(true);
        }

        Label bottomSpacer = new Label(composite, SWT.NONE);
        // Grabs all spare vertical space so the rows above stay packed at the top.
        bottomSpacer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));

        return composite;
    }

    @Override
    protected void okPressed() {
        if (checkField()) {
            // Only a null result counts as success; any Throwable keeps the dialog open.
            Throwable t = doService();
            if (t != null) {
                // Unwraps up to two levels of cause and shows the deepest one found. For example,
                // t caused by c caused by r shows r, and t caused by c alone shows c.
                if (t.getCause() != null) {
                    if (t.getCause().getCause() != null) {
                        ExceptionDialog.showCommonException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), t.getCause().getCause());
                    } else {
                        ExceptionDialog.showCommonException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), t.getCause());
                    }
                } else {
                    ExceptionDialog.showCommonException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), t);
                }
            } else {
                // The dialog closes only after a successful export.
                super.okPressed();
            }
        }
    }

    // 检查字段合法性 。
    private boolean checkField() {
        // Trimmed before the checks, so a blank or space-only entry is rejected as an invalid
        // directory.
        dirPath = StringUtil.trimToEmpty(dirText.getText());
        File dir = new File(dirPath);
        // The path must be non-empty, exist and be a directory; creating the directory is never
        // attempted.
        if (StringUtil.isEmpty(dirPath) || !dir.exists() || !dir.isDirectory()) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("tool.export.page.file_exp_info.invalid_dir"));
            return false;
        }

        fileNamePrefix = StringUtil.trimToEmpty(nameText.getText());
        if (StringUtil.isEmpty(fileNamePrefix)) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.name.empty"));
            return false;
        }

        // Read here so service does not touch the radio widget.
        overwrite = overwriteButton.getSelection();

        if (xlsxButton != null) {
            firstRowIsColumnName = xlsxButton.getSelection();
        }

        return true;
    }

    // 执行操作 。
    protected void service() {
        // Same test as the constructor choice and the extension label: a non-empty DDL means SQL
        // output.
        boolean exportSql = StringUtil.isNotEmpty(privDDL);
        String ddl = privDDL;

        File destFile = new File(dirPath, fileNamePrefix + (exportSql ? ".sql" : ".xlsx"));

        // On a name clash without overwrite, the current millisecond time is inserted, giving for
        // example prefix_<millis>.xlsx. Only one retry is made, and that name is not checked
        // again.
        if (destFile.exists() && !overwrite) {
            destFile = new File(dirPath, fileNamePrefix + "_" + System.currentTimeMillis() + (exportSql ? ".sql" : ".xlsx"));
        }

        if (exportSql) {
            // Failures in this branch are shown here and do not propagate, so the caller sees no
            // error for them.
            try {
                FileUtil.ensureFileExists(destFile.getPath());
                FileUtil.writeText(destFile, ddl, SystemUtil.CURRENT_OS_ENCODING);
            } catch (Throwable t) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), t);
            }
        } else {
            ExportAction.ExcelCoder excelCoder = new ExportAction.ExcelCoder();
            ExcelWriter writer = excelCoder.createWriter(destFile.getPath());
            Object workbook = excelCoder.createWorkbook(destFile.getPath(), writer);

            String sheetName = Messages.getMessage("manager.dialog.user_property_dialog.privilege");
            Object sheet = excelCoder.createSheet(writer, workbook, sheetName, 0);

            List<String> columns = new ArrayList<String>();

            // Runs on the UI thread because the viewer's table widgets can only be read there. The
            // whole workbook write and close happen inside this block.
            Display.getDefault().syncExec(() -> {
                // Starts at -1 so the first increment lands on row 0. With a header the header
                // takes row 0 and data begins at row 1; without one, data begins at row 0.
                int rowInSheet = -1;

                int columnCount = pitv.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    // Header captions come from the visible table columns, so the sheet keeps the
                    // table's column order.
                    columns.add(pitv.getColumn(i).getText());
                }

                if (firstRowIsColumnName) {
                    excelCoder.writeSheetColumnHeader(writer, workbook, sheet, columns);
                    rowInSheet++;
                }

                for (int i = 0; i < pitv.getElementCount(); i++) {
                    rowInSheet++;

                    List<String> valueList = new ArrayList<String>();

                    for (int column = 0; column < columnCount; column++) {
                        // String.valueOf turns a null cell text into the string "null".
                        valueList.add(String.valueOf(pitv.getColumnText(pitv.getElement(i), column)));
                    }

                    excelCoder.writeSheetRow(writer, workbook, sheet, rowInSheet, valueList);
                }

                excelCoder.writeWorkbook(writer, workbook);
                // The workbook is written before it is closed. No try block surrounds these calls,
                // so an exception here leaves the workbook open.
                excelCoder.closeWorkbook(writer, workbook);
            });
        }
    }

}
