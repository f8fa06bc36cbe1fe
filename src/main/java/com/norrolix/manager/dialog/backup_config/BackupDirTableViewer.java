/*
 * Lists backup directory paths in a single-column table whose cells are edited through a text
 * field with a directory-chooser button. Editing is allowed only while the clear button passed in
 * from outside is unselected, and rows are added as empty paths or removed by selection.
 */
package com.norrolix.manager.dialog.backup_config;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

public class BackupDirTableViewer extends CommonTableViewer {

	private Button backupDirClearButton;

	public BackupDirTableViewer(Composite parent, Button backupDirClearButton) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | 
				SWT.FULL_SELECTION);
		setElements(new String[] { 
				Messages.getMessage("manager.dialog.backup_config_dialog.backupDir") },
				null);

		this.backupDirClearButton = backupDirClearButton;
		TableTextButtonCellEditor textBtnCellEditor = new TableTextButtonCellEditor(getTable()) {
			// Opens a directory chooser over the table's shell; a chosen path is returned trimmed,
			// while an empty trimmed result keeps the cell's current text.
			protected Object openDialogBox(Control cellEditorWindow) {
				String text = this.text.getText();
				DirectoryDialog dialog = new DirectoryDialog(BackupDirTableViewer.this.getTable().getShell());
				dialog.setText(text);
				String path = dialog.open();
				return StringUtil.isNotEmpty(StringUtil.trimToEmpty(path)) 
						? StringUtil.trimToEmpty(path) : text;
			}
			
		};
		setCellEditor(0, textBtnCellEditor);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return 400;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		BackupDirPathModel path = ((BackupDirPathModel) element);
		return path.getPath();
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected boolean canModify(Object element, int columnIndex) {
		// Every cell is locked while the clear button passed to the constructor is selected.
		return backupDirClearButton.getSelection() ? false : true;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	public boolean isAutoResizeColumns() {
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		BackupDirPathModel path = (BackupDirPathModel) element;
		path.setPath(newValue.toString());
		refresh(element);
	}

	public void addElement() {
		// New rows start with an empty path and are selected at once.
		BackupDirPathModel backupDirPathModel = new BackupDirPathModel("");
		add(backupDirPathModel);
		selectElement(backupDirPathModel);
	}

	public void deleteSelectedElements() {
		// Removes each element of the current selection, one row at a time.
		for (Object object : getSelectionElements()) {
			remove(object);
		}
	}

}
