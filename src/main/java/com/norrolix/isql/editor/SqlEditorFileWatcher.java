/*
 * Reacts to outside changes to the file behind a SQL editor by asking the user on the UI thread
 * what to do: a modification offers a reload from disk, and a deletion offers to keep the editor
 * open.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.file.FileWatcher;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class SqlEditorFileWatcher extends FileWatcher {
	private SqlEditor sqlEditor;

	public SqlEditorFileWatcher(File file, SqlEditor sqlEditor) {
		super(file);
		this.sqlEditor = sqlEditor;
	}

	public void fileModified() {
		// asyncExec moves the dialog onto the display thread, which SWT requires for widget
		// access.
		Display.getDefault().asyncExec(() -> {
			boolean reload = SimpleMessageDialog.openQuestion(sqlEditor.getShell(), Messages.getMessage("isql.editor.sql_editor.comfirm_reload")); //$NON-NLS-1$
			if (reload) {
				sqlEditor.doRevertToSaved();
			} else {
				((SqlDocumentProvider)sqlEditor.getDocumentProvider()).fireElementDirtyStateChanged(true);
				sqlEditor.firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		});
	}

	public void fileDeleted() {
		Display.getDefault().asyncExec(() -> {
			boolean keep = SimpleMessageDialog.openQuestion(sqlEditor.getShell(), Messages.getMessage("isql.editor.sql_editor.comfirm_keep")); //$NON-NLS-1$
			if (keep) {
				((SqlDocumentProvider)sqlEditor.getDocumentProvider()).fireElementDirtyStateChanged(true);
				sqlEditor.firePropertyChange(IEditorPart.PROP_DIRTY);
			} else {
				// close(false) closes without prompting to save.
				sqlEditor.close(false);
			}
		});
	}
}
