/*
 * Opens the group dialog in modify mode on the selected node's group and refreshes the node when
 * the user confirms.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.GroupDialog;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.view.navigator.tree.node.GroupNode;

import org.eclipse.jface.window.Window;

public class GroupModifyAction extends TreeNodeAction {

	public GroupModifyAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.group_modify_action.modify_group"),
				treeNode);
	}

	@Override
	protected void doRun() {
		Group group = (Group) treeNode.getNodeObject();
		// No object is read back from the dialog and none is set on the node; the node is
		// refreshed only when the dialog returns OK.
		GroupDialog dialog = new GroupDialog(group, 2);
		int ret = dialog.open();
		if (ret == Window.OK) {
			((GroupNode) treeNode).refresh();
		}
	}
}
