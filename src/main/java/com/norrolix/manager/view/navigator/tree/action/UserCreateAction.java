/*
 * Creates a database user from one of the navigator's user folders. After the UserDialog is
 * confirmed, it adds a node for the new user.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserDialog;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.node.AuditUsersNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.NormalUsersNode;
import com.norrolix.manager.view.navigator.tree.node.OperateUsersNode;
import com.norrolix.manager.view.navigator.tree.node.PolicyUsersNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class UserCreateAction extends TreeNodeAction {

	public UserCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_create_action.new_user"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// Climbs at most one level. If the node is not one of the four user folder types, its
		// parent is used, so starting from a user inside a folder resolves to that folder.
		if (!((treeNode instanceof NormalUsersNode) || (treeNode instanceof AuditUsersNode)|| 
		(treeNode instanceof PolicyUsersNode)|| (treeNode instanceof OperateUsersNode))) {
			treeNode = treeNode.getParent();
		}
		// The same User passed to the dialog becomes the new node's object after OK.
		User user = new User();
		UserDialog dialog = new UserDialog(user, 1);
		if (dialog.open() == Window.OK) {
			// The node is parented to the folder resolved above and added through that folder's
			// viewer.
			UserNode userNode = new UserNode(treeNode, user);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(userNode);
		}
	}
}
