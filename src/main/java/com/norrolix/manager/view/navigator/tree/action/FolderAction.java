/*
 * Moves the currently selected navigator nodes into folders chosen in a folder dialog. It reads
 * the selection from the owning tree viewer and lets the dialog collect folder names. It then
 * finds the nearest ancestor that is not a folder and treats it as owner, detaches each selected
 * node and adds it back to that owner under the chosen folders, and finally refreshes the viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.FolderDialog;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.FolderNode;
import com.norrolix.manager.view.navigator.tree.node.FolderableNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.window.Window;

public class FolderAction extends TreeNodeAction {

	public FolderAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("com.norrolix.manager.view.navigator.tree.action.folder_action.set_folder"),
				treeNode);
	}

	@Override
	protected void doRun() {
		NavigatorTreeViewer treeViewer = (NavigatorTreeViewer)((NavigatorTreeNode)treeNode).getOwnerTreeViewer();
		ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
		// A null or empty selection, a cancelled dialog or unchanged folders each end the action
		// without touching the tree.
		if (selectionNodes == null || selectionNodes.length == 0) {
			return;
		}
		FolderDialog dialog = new FolderDialog(getShell(), selectionNodes);
		if (dialog.open() != Window.OK) {
			return;
		}
		if (!dialog.isFoldersModified()) {
			return;
		}
		String[] folders = dialog.getFolders();
			
		// skip folder nodes to reach the owning object node
		ITreeNode ownerNode = treeNode.getParent();
		while (ownerNode instanceof FolderNode) {
			ownerNode = ownerNode.getParent();
		}
		
		for (ITreeNode selectionNode : selectionNodes) {
			selectionNode.getParent().removeChild(selectionNode);
			((FolderableNode)ownerNode).addChild(selectionNode, folders, 0);
		}
		treeViewer.refresh();
		
	}

}
