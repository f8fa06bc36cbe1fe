/*
 * Connects a server connection node by expanding it through the navigator viewer, then selects it
 * again. A node that is already expanded is left alone.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.resource.image.Images;

/**
 * 连接动作
 */
public class ConnectionConnectAction extends TreeNodeAction {
	public ConnectionConnectAction(ITreeNode treeNode) {
		super(
				Messages
						.getMessage("manager.view.navigator.tree.action.connection_connect_action.connect"),
				treeNode);

		this.setImageDescriptor(ImageFactory
				.getImageDescriptor(Images.CONNECT));
		this.setDisabledImageDescriptor(ImageFactory
				.getImageDescriptor(Images.CONNECT_DISABLED));
	}

	public void doRun() {
		// The node given at construction must be a ServerConnectionNode, as this cast requires.
		ServerConnectionNode serverConnectionNode = (ServerConnectionNode) treeNode;
		// 节点已展开则不再连接
		if (serverConnectionNode.getOwnerTreeViewer().isExpanded(
				serverConnectionNode))
			return;

		// 连接
		((NavigatorTreeViewer) serverConnectionNode.getOwnerTreeViewer())
				.expandOrCollapseTreeNode();
		// Re-selecting the node keeps the selection on the node that was just connected.
		serverConnectionNode.getOwnerTreeViewer().setSelectionNode(
				serverConnectionNode);
	}
}
