/*
 * Context-menu action that opens the object search dialog. The dialog does not depend on the tree
 * node, and nothing is read back after it closes.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ObjectSearchDialog;

public class ObjectSearchAction extends TreeNodeAction {

	public ObjectSearchAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.object_search_action.object_search"), treeNode);
	}

	@Override
	public void doRun() {
		ObjectSearchDialog objectSearchDialog = new ObjectSearchDialog();
		// The dialog's return value is ignored, and the tree is not changed whatever the user
		// does.
		objectSearchDialog.open();
	}
}
