/*
 * Creates a replication inside a replication group. It climbs from the selected node to the
 * nearest ReplicationGroupNode and binds a new Replication to that group; only after the user
 * confirms ReplicationDialog does it add a ReplicationNode to the tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ReplicationDialog;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationGroupNode;
import com.norrolix.manager.view.navigator.tree.node.ReplicationNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 新建复制的Action
 * 
 */
public class ReplicationCreateAction extends TreeNodeAction {

	public ReplicationCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.replication_create_action.new_replication"), treeNode); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// Precondition: the selected node or one of its ancestors is a ReplicationGroupNode. The
		// loop rebinds the treeNode field itself, so every later use in this method sees the group
		// node.
		while (!(treeNode instanceof ReplicationGroupNode)) {
			treeNode = treeNode.getParent();
		}
		Replication replication = new Replication();
		replication.setGroup((ReplicationGroup) treeNode.getNodeObject());
		// Mode 1 is passed for a new replication; ReplicationModifyAction passes 2 when it edits
		// one.
		ReplicationDialog replicationDialog = 
			new ReplicationDialog(replication,1);
		if (replicationDialog.open() == Window.OK) {
			ReplicationNode replicationNode = new ReplicationNode(treeNode, replication);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(replicationNode);
		}
	}
}
