/*
 * Creates a user group. The run climbs to the user groups folder and opens a UserGroupDialog with
 * no existing group. On OK it adds a node holding the group the dialog returns.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserGroupDialog;
import com.norrolix.manager.view.navigator.tree.node.UserGroupNode;
import com.norrolix.manager.view.navigator.tree.node.UserGroupsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class UserGroupCreateAction extends TreeNodeAction {

	public UserGroupCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_group_create_action.new"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// Climbs to the UserGroupsNode ancestor, which becomes the parent of the new node.
		while (!(treeNode instanceof UserGroupsNode)) {
			treeNode = treeNode.getParent();
		}
		// No group is passed in. The node takes the one getUserGroup returns once the dialog
		// closes with OK.
		UserGroupDialog dialog = new UserGroupDialog(null, 1);
		if (dialog.open() == Window.OK) {
			UserGroupNode userGroupNode = new UserGroupNode(treeNode, dialog.getUserGroup());
			((UserGroupsNode) treeNode).getOwnerTreeViewer().addNode(userGroupNode);
		}
	}
}
