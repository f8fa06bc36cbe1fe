/*
 * Disconnects the server connection that owns the current tree selection. Unlike the node-bound
 * actions, it keeps the viewer rather than a node and reads the selection each time it runs. It
 * then walks up the tree to the nearest ServerConnectionNode and disconnects that node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.resource.image.Images;

public class DisconnectAction extends ActionBase
{
	public static final String ID = "com.norrolix.manager.view.navigator.tree.action.DisConnectAction";

	private NavigatorTreeViewer treeViewer;

	public DisconnectAction(NavigatorTreeViewer treeViewer)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.disconnect_action.disconnect"));
		this.treeViewer = treeViewer;
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DISCONNECT));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.DISCONNECT_DISABLED));
		// The ID serves as the action definition id, which links the action to the workbench
		// command with that id.
		setActionDefinitionId(ID);
	}

	@Override
	public void run()
	{
		NavigatorTreeNode treeNode = (NavigatorTreeNode) treeViewer.getSelectionNode();
		// Nothing happens when no node is selected or when the node's session is missing or not
		// connected.
		if (treeNode == null || treeNode.getSession() == null || !treeNode.getSession().isConnect())
			return;
		ServerConnectionNode serverConNode = null;
		// The walk starts at the selected node itself, so a selected connection node is
		// disconnected directly, while a deeper node such as a table climbs parent by parent.
		while (treeNode != null)
		{
			if (treeNode instanceof ServerConnectionNode)
			{
				serverConNode = (ServerConnectionNode) treeNode;
				break;
			}
			treeNode = (NavigatorTreeNode) treeNode.getParent();
		}
		if (serverConNode != null)
		{
			serverConNode.disconnect();
			serverConNode.getOwnerTreeViewer().setSelectionNode(serverConNode);
		}

	}

}
