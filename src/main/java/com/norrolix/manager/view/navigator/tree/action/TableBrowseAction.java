/*
 * Opens the data-browse editor for the table held by a navigator node, after first checking
 * through the browse DAO that the table may be browsed. Any exception from that check, or a
 * PartInitException from opening the editor, is shown in an error dialog and ends the action. If
 * the opened editor was already among the open editors, its form data is reloaded.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.editor.table_browse.TableBrowseEditor;
import com.norrolix.manager.editor.table_browse.TableBrowseEditorInput;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class TableBrowseAction extends TreeNodeAction {
	public TableBrowseAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_browse_action.browse_data"), treeNode);
	}

	@Override
	public void doRun() {
		ITvBrowseDao browseDao = DaoFactory.getDao(ITvBrowseDao.class);
		try {
			// Every exception type is caught here, not just data-access errors, so nothing is
			// opened when the check fails.
			browseDao.checkPrivilege((Table)treeNode.getNodeObject());
		} catch (Exception e) {
			ExceptionDialog.showException(WorkbenchManager.getActiveShell(), Messages.getMessage("manager.view.navigator.tree.action.table_browse_action.browse_data_fail"), e);
			return;
		}
		
		IEditorPart curEditor = null;
		// Captured before openEditor runs, so the array holds only editors that existed
		// beforehand; an editor created by this call is not in it and is not refreshed below.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		
		TableBrowseEditorInput input = new TableBrowseEditorInput((NavigatorTreeNode) treeNode);
		try {
			// The returned part is kept for an identity comparison against the earlier references.
			curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.table_browse.TableBrowseEditor", true);
		} catch (PartInitException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_browse_action.open_window_fail"), e);
			return;
		}

		// an editor that was already open gets its data reloaded
		for (IEditorReference ref : refs) {
			// Passing false does not restore a lazily created editor; such a reference yields
			// null, which cannot equal the editor just opened.
			IEditorPart teditor = ref.getEditor(false);
			if (teditor == curEditor) {
				TableBrowseEditor tbEditor = (TableBrowseEditor) teditor;
				tbEditor.getTvBrowseForm().refreshData(true, true);
				break;
			}
		}
	}
}
