/*
 * Lets the user edit the backup work directories of a Backups object in a three-column table of
 * directory, device type and remark, and writes the list back only when OK passes validation. The
 * table viewer's overrides decide what each cell shows, which cells can be edited and how an
 * edited value is checked and stored. Add appends a blank row and Delete removes the selected rows
 * other than row 0, while a selection listener keeps Delete in step with the selection. On OK,
 * checkField gathers the rows and okPressed hands them to the Backups object.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.BackupWorkDir;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 管理多个备份目录对话框
 */
class Backup2WorkDirDialog extends AbstractDialog {

    /**
     * Source of the initial rows and target of the edited list; it is written to only in
     * okPressed.
     */
    private Backups backups;

    private CommonTableViewer bakDirTv;

    private Button delBtn;
    private Button addBtn;

    /**
     * Rebuilt on each checkField call from the table rows; it holds the result only after
     * checkField returns true.
     */
    private List<BackupWorkDir> bakDirList = null;

    private TableComboBoxCellEditor deviceTypeCellEditor;

    /**
     * Labels for the device-type combo: a default placeholder followed by the display texts of the
     * disk and the tape device types, in that order.
     */
    public static final String[] DEVICE_TYPE_ITEMS = new String[] { "<--DEFAULT-->", Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_DISK),
        Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_TAPE) };

    public Backup2WorkDirDialog(Shell parent, Backups backups) {
        super(parent);
        this.backups = backups;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.work_directory"));
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.Backup2WorkDirDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        rootContainer.setLayout(gl);

        // Multi-selection table whose rows are BackupWorkDir objects; the overrides below supply
        // their texts, edit rules and validation.
        bakDirTv = new CommonTableViewer(rootContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return ((BackupWorkDir) element).getBakDir();
                case 1:
                    return ((BackupWorkDir) element).getDeviceTypeName();
                case 2:
                    // A default row with no remark shows the placeholder instead of a blank cell;
                    // any remark set on it is shown as it is.
                    if (StringUtil.isEmpty(((BackupWorkDir) element).getDesc()) && ((BackupWorkDir) element).isDefaultDir()) {
                        return "<--DEFAULT-->";
                    } else {
                        return ((BackupWorkDir) element).getDesc();
                    }
                default:
                    return "";
                }
            }

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                if (((BackupWorkDir) element).isDefaultDir()) { // 默认目录所有字段都不能修改
                    return false;
                } else {
                    // Other rows allow editing of the directory and the device type; the remark
                    // column is never editable.
                    switch (columnIndex) {
                    case 0:
                    case 1:
                        return true;
                    default:
                        return false;
                    }
                }
            }

            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                // newValue must not be null here, and it is trimmed, so a value of only spaces
                // becomes an empty directory that isValid lets through and checkField later
                // rejects.
                String text = StringUtil.trimToEmpty(newValue.toString());

                int rowIndex = indexOf(element);
                // On a rejected value the row and the cell stay unchanged and only an error dialog
                // appears.
                String errMsg = isValid(rowIndex, columnIndex, text);
                if (errMsg != null) {
                    processInvalidValue(getCellEditor(rowIndex, columnIndex).getControl(), errMsg);
                    return;
                }

                switch (columnIndex) {
                case 0:
                    ((BackupWorkDir) element).setBakDir(text);
                    break;
                case 1:
                    // 下拉框索引转换为设备类型
                    if (Integer.valueOf(text) == 0) {
                        ((BackupWorkDir) element).setDeviceType(1);
                    } else if (Integer.valueOf(text) == 1) {
                        ((BackupWorkDir) element).setDeviceType(2);
                    }
                    // The cell then shows the type name instead of the combo index: choosing TAPE
                    // gives text "1", which sets device type 2, and the name for type 2 is what
                    // super.modify receives.
                    text = ((BackupWorkDir) element).getDeviceTypeName();
                    break;
                default:
                    break;
                }
                super.modify(element, columnIndex, text);
            }

            @Override
            public CellEditor getCellEditor(Object element, int columnIndex) {
                // A new read-only DISK/TAPE combo is made on each request for column 1, and its
                // item index 0 or 1 is what modify turns into device type 1 or 2.
                if (columnIndex == 1) {
                    TableComboBoxCellEditor comboCellEditor = new TableComboBoxCellEditor(getTable(),
                            new String[] { "DISK", "TAPE" }, SWT.READ_ONLY);

                    return comboCellEditor;
                }

                return super.getCellEditor(element, columnIndex);
            }

            @Override
            protected boolean isSameEditor(int columnIndex) {
                // Column 1 is never reported as reusing the same editor.
                if (columnIndex == 1) {
                    return false;
                }
                return super.isSameEditor(columnIndex);
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return 300;
                case 1:
                    return 100;
                default:
                    return 100;
                }
            }

            @Override
            public TableCellEditorValidator createTableCellEditorValidator() {
                return new TableCellEditorValidator(this);
            }

            @Override
            public String isValid(int row, int column, Object value) {
                // Only the directory column is checked, and only when the session host is local,
                // because File.isDirectory looks at this machine's file system. For a remote host,
                // or for an empty value, null (valid) is returned. Example: a local session and a
                // path that is not an existing directory yield the not-exist message.
                if (column == 0) {
                    if (SystemUtil.isLocalHost(SessionContext.currentSession().getHost())) {
                        String text = StringUtil.trimToEmpty(value.toString());
                        if (StringUtil.isNotEmpty(text)) {
                            File file = new File(value.toString());
                            if (!file.isDirectory()) {
                                return Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.backup_directory_not_exist");
                            }
                        }
                    }
                }
                return null;
            }

            public void processInvalidValue(Control editorControl, String errorMessage) {
                // Reports a rejected cell value in a modal error dialog over the table's shell.
                SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
            }
        };

        // The table fills and grows in both directions and keeps at least 220 pixels of height;
        // horizontalSpan is then set to 2, replacing the 3 given in the constructor.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd.horizontalSpan = 2;
        gd.minimumHeight = 220;
        (bakDirTv.getTable()).setLayoutData(gd);
        // Column titles follow the column indexes used above: 0 is the directory, 1 the device
        // type and 2 the remark.
        bakDirTv.setElements(new String[] {
            Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.backup_work_directory"),
            Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.device_type"),
            Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.remark") }, null);
        // The directory cell pairs a text field with a button that opens a folder chooser; the
        // chosen path, or null when the chooser is cancelled, is the dialog's result.
        TableTextButtonCellEditor cellEditor = new TableTextButtonCellEditor(bakDirTv.getTable()) {
            @Override
            protected Object openDialogBox(Control cellEditorWindow) {
                DirectoryDialog dialog = new DirectoryDialog(bakDirTv.getTable().getShell(), SWT.OPEN);
                return dialog.open();
            }
        };

        bakDirTv.setCellEditor(0, cellEditor);

        deviceTypeCellEditor = new TableComboBoxCellEditor(bakDirTv.getTable(), DEVICE_TYPE_ITEMS, SWT.READ_ONLY);
        bakDirTv.setCellEditor(1, deviceTypeCellEditor);

        // Rows are copies of the Backups entries, so edits and deletions stay inside the dialog
        // until OK, and Cancel leaves the Backups object as it was.
        for (BackupWorkDir dir : backups.getBakDirList()) {
            BackupWorkDir bakDir = new BackupWorkDir();
            bakDir.setBakDir(dir.getBakDir());
            bakDir.setDesc(dir.getDesc());
            bakDir.setDeviceType(dir.getDeviceType());
            bakDir.setDefaultDir(dir.isDefaultDir());
            bakDirTv.add(bakDir);
        }

        Composite btnComp = new Composite(rootContainer, SWT.NONE);
        btnComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        // An empty label takes the spare width, so the Add and Delete buttons sit at the right
        // edge.
        new Label(btnComp, SWT.NONE).setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        addBtn = new Button(btnComp, SWT.RIGHT);
        addBtn.setText(Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.btn_add"));
        addBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = bakDirTv.getElements();
                // 如果备份目录为空则不能添加新的行
                if (elements != null && elements.length != 0) {
                    // Scans in table order and stops at the first row whose trimmed directory is
                    // empty, selecting it so the user fills it in before another row is added.
                    for (Object element : elements) {
                        String dir = StringUtil.trimToEmpty(((BackupWorkDir) element).getBakDir());
                        if (StringUtil.isEmpty(dir)) {
                            SimpleMessageDialog.openError(getShell(),
                                    Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.backup_dir_empty"));
                            bakDirTv.selectElement(element);
                            return;
                        }
                    }
                }
                // The new row has no directory yet, so a second Add is refused until it is filled
                // in.
                BackupWorkDir newElement = new BackupWorkDir();
                bakDirTv.add(newElement);

                bakDirTv.selectElement(newElement);
            }
        });

        delBtn = new Button(btnComp, SWT.RIGHT);
        delBtn.setText(Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.btn_del"));
        // Starts disabled; the selection listener below turns it on.
        delBtn.setEnabled(false);
        delBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] selectElements = bakDirTv.getSelectionElements();
                if (selectElements != null && selectElements.length != 0) {
                    // The index of the first selected row is taken before any removal and decides
                    // which row is selected afterwards.
                    int idx = bakDirTv.indexOf(selectElements[0]);
                    for (Object element : selectElements) {
                        // 不能删除默认备份目录
                        if (bakDirTv.indexOf(element) != 0) {
                            bakDirTv.remove(element);
                        }
                    }

                    // Selection moves to the row above the first selected one, or to row 0.
                    // Selecting rows 2 and 3 removes both and selects row 1; a selection that
                    // starts at row 0 selects row 0 again.
                    if (idx - 1 < 0) {
                        bakDirTv.setSelection(0);
                    } else {
                        bakDirTv.setSelection(idx - 1);
                    }
                }
            }
        });

        bakDirTv.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object[] elements = bakDirTv.getSelectionElements();
                if (elements.length == 1 && bakDirTv.indexOf(elements[0]) == 0) { // 默认备份目录不能删除
                    delBtn.setEnabled(false);
                } else {
                    // With row 0 and other rows selected, the button is enabled and the delete
                    // handler skips row 0; with nothing selected it is disabled.
                    delBtn.setEnabled(elements.length > 0);
                }
            }

        });
        return rootContainer;
    }

    /**
     * Collects the table rows into bakDirList in table order. It returns true only when there is
     * at least one row and every row has a non-empty trimmed directory. Otherwise the first empty
     * row is focused, selected and reported, and false is returned.
     */
    private boolean checkField(boolean check) {

        bakDirList = new ArrayList<BackupWorkDir>();
        Object[] elements = bakDirTv.getElements();

        for (Object element : elements) {
            String dir = StringUtil.trimToEmpty(((BackupWorkDir) element).getBakDir());
            if (StringUtil.isEmpty(dir)) {
                bakDirTv.getTable().forceFocus();
                bakDirTv.selectElement(element);
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.backup_dir_empty"));
                return false;
            } else {
                bakDirList.add(((BackupWorkDir) element));
            }
        }

        // An empty list reaches this point only when the table has no rows at all.
        if (bakDirList.size() == 0) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.Backup2WorkDirAction.Backup2WorkDirDialog.backup_dir_empty"));
            bakDirTv.getTable().forceFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void okPressed() {
        // The dialog stays open when validation fails; otherwise the collected rows replace the
        // Backups list before the dialog closes.
        if (checkField(true)) {
            backups.setBakDirList(bakDirList);
            super.okPressed();
        }
    }

}
