/*
 * Editable table of tablespace files for a move, with columns for source path, destination path,
 * keep option and reuse option. The two path columns use text-with-browse editors and the two
 * option columns use read-only combos filled from Property.KEEP_TYPES and Property.REUSE_TYPES.
 * getColumnText turns a stored option index into its label, and modify turns the chosen label back
 * into an index. canModify locks the source column, plus every column of existing files in the
 * TEMP tablespace. isValid rejects a blank destination, and the error is shown in a dialog.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.TableSpaceFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class FileListMoveTableViewer extends CommonTableViewer {

    /**
     * The order of these captions defines column indices 0 to 3, which every switch below relies
     * on.
     */
    private String[] columnNames = new String[]{Messages.getMessage("manager.dialog.table_space_dialog.tableview_movefilelist_source_filepath"), Messages.getMessage("manager.dialog.table_space_dialog.tableview_movefilelist_des_filepath"), Messages.getMessage("manager.dialog.table_space_dialog.tableview_movefilelist_keep"), Messages.getMessage("manager.dialog.table_space_dialog.tableview_movefilelist_reuse")};
    private TableTextButtonCellEditor cellEditor;
    private TableTextButtonCellEditor cell2Editor;
    private TableComboBoxCellEditor keepEditor;
    private TableComboBoxCellEditor reuseEditor;

    public FileListMoveTableViewer(Composite parent, int actionType) {
        super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        initTableViewer();
    }

    private void initTableViewer() {
        setElements(columnNames, null);
        cellEditor = new FileListTableTextButtonCellEditor(this);
        setCellEditor(0, cellEditor);
        cell2Editor = new FileListTableTextButtonCellEditor(this);
        setCellEditor(1, cell2Editor);
        // The combo items are the KEEP_TYPES array itself, so a combo position equals the array
        // index that TableSpaceFile stores.
        keepEditor = new TableComboBoxCellEditor(getTable(), Property.KEEP_TYPES, SWT.READ_ONLY);
        setCellEditor(2, keepEditor);
        reuseEditor = new TableComboBoxCellEditor(getTable(), Property.REUSE_TYPES, SWT.READ_ONLY);
        setCellEditor(3, reuseEditor);
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        TableSpaceFile file = (TableSpaceFile) element;

        switch (columnIndex) {
        case 0:
            text = file.getFilePath();
            break;
        case 1:
            text = file.getDesFilePath();
            break;
        case 2:
            // The stored keepType is used directly as an array index, so it must lie within
            // KEEP_TYPES.
            text = Property.KEEP_TYPES[file.getKeepType()];
            break;
        case 3:
            text = Property.REUSE_TYPES[file.getReuseType()];
            break;
        default:
            break;
        }
        return text;
    }

    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        // For the two combo columns this value is replaced below by the editor's current label.
        String text = StringUtil.trimToEmpty(newValue.toString());
        TableSpaceFile file = (TableSpaceFile) element;

        switch (columnIndex) {
        case 0:
            file.setFilePath(text);
            break;
        case 1:
            file.setDesFilePath(text);
            break;
        case 2:
            text = keepEditor.getText();
            // Looks up the chosen label's position in the combo, which is the same as its index in
            // KEEP_TYPES.
            int typeKeep = keepEditor.getControl().indexOf(text);
            // The model is written only when the index actually changes.
            if (file.getKeepType() != typeKeep) {
                file.setKeepType(typeKeep);
            }
            break;
        case 3:
            text = reuseEditor.getText();
            int typeReuse = reuseEditor.getControl().indexOf(text);
            if (file.getReuseType() != typeReuse) {
                file.setReuseType(typeReuse);
            }
            break;
        default:
            break;
        }

        // Passes the trimmed path, or the combo label for columns 2 and 3, on to the base viewer.
        super.modify(element, columnIndex, text);
    }

    protected boolean canModify(Object element, int columnIndex) {
        TableSpaceFile file = (TableSpaceFile) element;
        // Files that already exist in the tablespace named exactly TEMP (case-sensitive) are
        // read-only in every column; new files stay editable.
        if (!file.isNewFile() && file.getTableSpace().getName().equals("TEMP")) {
            return false;
        }
        // The source path can never be edited in place, even for new files.
        if (columnIndex == 0) {
            return false;
        }
        return true;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        // Every known column is left aligned, and so is any other index through the default value.
        int ret = SWT.LEFT;
        switch (columnIndex) {
        case 0:
            ret = SWT.LEFT;
            break;
        case 1:
            ret = SWT.LEFT;
            break;
        case 2:
            ret = SWT.LEFT;
            break;
        case 3:
            ret = SWT.LEFT;
            break;

        default:
            break;
        }
        return ret;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Fixed pixel widths of 200, 200, 60 and 60 for the four columns; any other index keeps
        // the base width.
        int ret = super.getColumnWidth(columnIndex);
        switch (columnIndex) {
        case 0:
            ret = 200;
            break;
        case 1:
            ret = 200;
            break;
        case 2:
            ret = 60;
            break;
        case 3:
            ret = 60;
            break;
        default:
            break;
        }
        return ret;
    }

    public TableCellEditorValidator createTableCellEditorValidator() {
        return new TableCellEditorValidator(this);
    }

    @Override
    public String isValid(int row, int column, Object value) {
        // Only the destination column is checked: a blank or space-only path is refused, and a
        // null return means the value is accepted.
        String text = StringUtil.trimToEmpty(value.toString());
        switch (column) {
        case 1:
            if (StringUtil.isEmpty(text)) {
                return Messages.getMessage("manager.dialog.table_space_dialog.error_des_filepath_invalid");
            }
            break;
        default:
            break;
        }
        return null;
    }

    public void processInvalidValue(Control editorControl, String errorMessage) {
        // Shows the validation message as a modal error on the table's shell.
        SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
    }

}
