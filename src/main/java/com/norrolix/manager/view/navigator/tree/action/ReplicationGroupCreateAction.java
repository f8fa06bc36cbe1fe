/*
 * Creates a replication group. A fresh ReplicationGroup is filled through ReplicationGroupDialog,
 * and on OK a ReplicationGroupNode is added as a child of the selected node in its tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationGroupDialog;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationGroupNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 新建复制组的Action
 * 
 */
public class ReplicationGroupCreateAction extends TreeNodeAction {

	public ReplicationGroupCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_group_create_action.new_replication_group"), treeNode); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// Unlike the other create actions this one does not climb to an ancestor, so the group
		// goes directly under the node the action was built for. That node must be a
		// NavigatorTreeNode for the cast below.
		ReplicationGroup newReplicationGroup = new ReplicationGroup();
		ReplicationGroupDialog replicationGroupDialog = new ReplicationGroupDialog(newReplicationGroup);
		if (replicationGroupDialog.open() == Window.OK) {
			ReplicationGroupNode replicationGroupNode = new ReplicationGroupNode(treeNode, newReplicationGroup);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(replicationGroupNode);
		}
	}
}
