/*
 * Opens LockedObjectDialog for the Table behind the selected node, parented on the action's shell.
 * The result is ignored and the tree is left unchanged.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LockedObjectDialog;
import com.norrolix.manager.model.Table;

public class LockedObjectAction extends TreeNodeAction {

	public LockedObjectAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.loked_object_action.title"), treeNode);
	}

	@Override
	protected void doRun() {
		Table table = (Table) treeNode.getNodeObject();
		LockedObjectDialog dialog = new LockedObjectDialog(this.getShell(), table);
		dialog.open();
	}

}
