/*
 * Reuses the register-connection action to add a new connection pre-filled from the selected one.
 * It replaces the text and clears the icons and command id it inherits.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.model.ServerConnection;

public class ConnectionCloneAction extends RegisterConnectionAction {
	public ConnectionCloneAction(NavigatorTreeNode treeNode) {
		super((NavigatorTreeViewer) treeNode.getOwnerTreeViewer());

		setText(Messages
				.getMessage("manager.view.navigator.tree.action.connection_clone_action.clone"));
		setImageDescriptor(null);
		setDisabledImageDescriptor(null);
		setActionDefinitionId(null);

		// 连接复制行为使用新连接
		ServerConnection orgConnection = (ServerConnection) treeNode
				.getNodeObject();
		connection = orgConnection.clone();
		// Resetting the id lets the copy be registered as a connection of its own, apart from the
		// one it was copied from.
		connection.resetId();
	}
}
