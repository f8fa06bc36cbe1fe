/*
 * Opens the access-history browse editor for the action's node. If an editor that was open before
 * the call is the one brought up, that editor is refreshed so that it shows current data.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.security.AccessHistoryBrowseEditor;
import com.norrolix.manager.editor.security.AccessHistoryBrowseEditorInput;
import com.norrolix.manager.view.navigator.tree.node.AccessHistoryNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class AccessHistoryBrowseAction extends TreeNodeAction {

	public AccessHistoryBrowseAction(AccessHistoryNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.access_history_browse_action.view"), treeNode);
	}

	@Override
	public void doRun() {
		IEditorPart curEditor = null;
		// The list is taken before opening, so only an editor that already existed can match
		// below; a freshly created editor is left as it loaded.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		AccessHistoryBrowseEditorInput input = new AccessHistoryBrowseEditorInput((NavigatorTreeNode)treeNode);
		try {
			curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.security.AccessHistoryBrowseEditor", true);
		} catch (PartInitException e) {
			// If opening fails, an error dialog is shown and nothing is refreshed.
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.access_history_browse_action.open_window_fail"), e);
			return;
		}
		for (IEditorReference ref : refs) {
			IEditorPart editor = ref.getEditor(false);
			if (editor == curEditor) {
				// This cast holds because the editor was opened with the AccessHistoryBrowseEditor
				// id.
				AccessHistoryBrowseEditor e = (AccessHistoryBrowseEditor) editor;
				e.refresh();
				return;
			}
		}
	}
}
