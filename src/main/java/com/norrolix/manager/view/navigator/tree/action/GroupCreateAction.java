/*
 * Creates a group under the nearest groups container. It walks up from the clicked node to a
 * GroupsNode, builds a new Group that carries that container's policy, opens the group dialog, and
 * adds a GroupNode to the owning viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.GroupDialog;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Groups;
import com.norrolix.manager.view.navigator.tree.node.GroupNode;
import com.norrolix.manager.view.navigator.tree.node.GroupsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class GroupCreateAction extends TreeNodeAction {

	public GroupCreateAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.group_create_action.new_group"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() {
		// A GroupsNode must be this node or one of its ancestors; the walk reassigns the treeNode
		// field, so the action stays bound to the container afterwards.
		while (!(treeNode instanceof GroupsNode)) {
			treeNode = treeNode.getParent();
		}
		Groups groups = (Groups) treeNode.getNodeObject();
		Group group = new Group();
		group.setPolicy(groups.getPolicy());
		GroupDialog dialog = new GroupDialog(group, 1);
		// Mode 1 is create. The node is added only on confirm.
		if (dialog.open() == Window.OK) {
			((GroupsNode) treeNode).getOwnerTreeViewer().addNode(
					new GroupNode(treeNode, group));
		}
	}
}
