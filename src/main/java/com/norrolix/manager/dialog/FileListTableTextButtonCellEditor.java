/*
 * Text cell editor whose button opens a native file-open dialog filtered to database file types.
 * The chosen path becomes the cell's new value, or null when the user cancels.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.tool.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

class FileListTableTextButtonCellEditor extends TableTextButtonCellEditor {

    private CommonTableViewer fileListTv;

    public FileListTableTextButtonCellEditor(CommonTableViewer fileListTv) {
        super(fileListTv.getTable());
        this.fileListTv = fileListTv;
    }

    protected Object openDialogBox(Control cellEditorWindow) {
        // The dialog is parented to the table's shell so it stays modal over the editing window.
        FileDialog fileDialog = new FileDialog(fileListTv.getTable().getShell(), SWT.OPEN);
        fileDialog.setFilterNames(Globals.DB_FILE_FILTER_NAMES);
        fileDialog.setFilterExtensions(Globals.DB_FILE_FILTER_EXTENSIONS);
        return fileDialog.open();
    }

}
