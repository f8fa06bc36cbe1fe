/*
 * Creates a role. It moves up to the RolesNode, fills a new Role through RoleDialog in mode 1, and
 * on OK adds a RoleNode under the roles node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.RoleDialog;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.view.navigator.tree.node.RoleNode;
import com.norrolix.manager.view.navigator.tree.node.RolesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 新增ROLE Action
 * 
 */
public class RoleCreateAction extends TreeNodeAction {

	public RoleCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.role_create_action.new_role"), treeNode); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// 确保当前节点在RolesNode下
		while (!(treeNode instanceof RolesNode)) {
			// Rebinding treeNode puts the new RoleNode under the roles container even when the
			// action started on an existing role node.
			treeNode = treeNode.getParent();
		}
		// The Role starts empty; only the dialog fills it, and a cancel drops it.
		Role role = new Role();
		RoleDialog dialog = new RoleDialog(role, 1);
		if (dialog.open() == Window.OK) {
			RoleNode roleNode = new RoleNode(treeNode, role);
			((RolesNode) treeNode).getOwnerTreeViewer().addNode(roleNode);
		}
	}
}
