/*
 * Opens the space limit dialog, parented to the action's shell, for the database object held by
 * the selected node; no refresh follows.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SpaceLimitDialog;
import com.norrolix.manager.model.DatabaseObject;

public class SpaceLimitAction extends TreeNodeAction {

	public SpaceLimitAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.space_limit_action.space_limit"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {

		// Any node whose object is a DatabaseObject works here.
		SpaceLimitDialog dialog = new SpaceLimitDialog(getShell(), (DatabaseObject) treeNode.getNodeObject());
		dialog.open();
	}
}
