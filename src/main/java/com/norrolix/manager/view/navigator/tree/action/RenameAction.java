/*
 * Renames the selected navigator node through an IdentifyDialog and, once the user confirms,
 * brings the views up to date. doRun opens the dialog, doAfterRename refreshes the node in its
 * tree viewer, and for a table or column node refreshBrowseEditor reloads any open table-browse
 * editor that shows that table, matched by table id.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.IdentifyDialog;
import com.norrolix.manager.editor.table_browse.TableBrowseEditor;
import com.norrolix.manager.editor.table_browse.TableBrowseEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class RenameAction extends TreeNodeAction implements DiagramIncompatibleAction{

	public RenameAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.rename_action.rename"), treeNode); //$NON-NLS-1$
	}

	protected void doRun(){
		IdentifyDialog dialog = new IdentifyDialog(getShell(), (NavigatorTreeNode)treeNode);
		// Only an OK result runs the follow-up; a cancel leaves the tree and the editors
		// untouched.
		if (dialog.open() == Window.OK){
			doAfterRename();
		}
	}
	
	/**
	 * Refreshes the node with label updates so the new name shows, then chooses the table id to
	 * look up: the node's own table, or for a column the table that owns it.
	 */
	protected void doAfterRename(){
		((NavigatorTreeNode)treeNode).getOwnerTreeViewer().refresh(treeNode, true);
		if (treeNode instanceof TableNode){  // 修改了表名，则数据浏览器要更新
			Table table = (Table)treeNode.getNodeObject();
			refreshBrowseEditor(table.getId());
		} else if (treeNode instanceof ColumnNode){  // 修改了列名，则数据浏览器要更新
			Column column = (Column)treeNode.getNodeObject();
			refreshBrowseEditor(column.getTable().getId());
		}
	}
	
	/**
	 * Scans the active page's editors without restoring any, because getEditor(false) gives null
	 * for editors that were never created and null fails the instanceof test. It stops at the
	 * first browse editor whose input table id matches, reloads its page and resets its tab title
	 * from the input's name. Any exception is caught and ignored, so the rename itself stands
	 * whatever happens here.
	 */
	private void refreshBrowseEditor(String tabId){
		try {
			IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
			for (IEditorReference ref: refs) {
				IEditorPart teditor = ref.getEditor(false);
				if (teditor instanceof TableBrowseEditor){
					if (StringUtil.equals(((TableBrowseEditorInput)teditor.getEditorInput()).getTable().getId(), tabId)){
						TableBrowseEditor tbEditor = (TableBrowseEditor)teditor;
						tbEditor.getTvBrowseForm().refreshPage();
						tbEditor.setPartName(((TableBrowseEditorInput)teditor.getEditorInput()).getName());
						return;
					}	
				}
			}
		} catch (Exception e) {
		}
	}
	
}
