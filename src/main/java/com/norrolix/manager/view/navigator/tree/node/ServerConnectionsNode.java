/*
 * Root folder of the navigator, holding one ServerConnectionNode per connection from
 * IServerConnectionService, in the order the service returns them. createServerConnectionNode lets
 * subclasses supply another node type. addChild appends straight to the children list and does not
 * call the inherited addChild.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.IFolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.model.ServerConnection;

import java.util.List;

/**
 * 代表服务器连接组的节点
 * 
 */
public class ServerConnectionsNode extends NavigatorTreeNode implements IFolderNode {

	/**
	 * 构造函数
	 * 
	 * @param nodeObject 当前节点代表的数据对象
	 */
	public ServerConnectionsNode(Object nodeObject) {
		// Created with no parent.
		super(null, nodeObject);
	}

	@Override
	protected void doLoadChildren() {
		IServerConnectionService serverConnectionService = ServiceLocator.getService(IServerConnectionService.class);
		List<ServerConnection> connections = serverConnectionService.getConnections();
		for (ServerConnection connection : connections) {
			ITreeNode node = createServerConnectionNode(connection);
			addChild(node);
		}
	}
	
	/**
	 * 创建服务器连接节点
	 * @param connection 连接
	 * @return 服务器连接节点
	 */
	protected ServerConnectionNode createServerConnectionNode(ServerConnection connection) {
		return new ServerConnectionNode(this, connection);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.view.navigator.tree.node.server_connections_node.all_connect");
	}

	@Override
	public void addChild(ITreeNode child) {
		// Appends directly to the children list without checking for duplicates.
		children.add(child);
	}
}
