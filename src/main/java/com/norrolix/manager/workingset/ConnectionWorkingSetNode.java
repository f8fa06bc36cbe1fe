/*
 * Tree folder node for one connection working set; its children are nodes for the connections the
 * service returns for this set's id. Before a reload, refresh records in connectionNodeList the
 * connection nodes to carry over. doLoadChildren passes that list and a clone of it to
 * DatabaseNavigator.createConnectionNode for each connection, also adds every node left in the
 * clone, and then empties the list. The context menu offers registering a connection preset to
 * this set, renaming, and refresh.
 */
package com.norrolix.manager.workingset;

import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.IFolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 表示一个“数据库连接工作集”结点。
 */
public class ConnectionWorkingSetNode extends NavigatorTreeNode implements IFolderNode {

    /** 展开的连接结点列表 */
    private List<ServerConnectionNode> connectionNodeList = new ArrayList<ServerConnectionNode>();

    /**
     * 构造方法。
     * 
     * @param parent 父结点
     * @param nodeObject 实体对象
     */
    public ConnectionWorkingSetNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
    }

    protected void doLoadChildren() {
        List<ServerConnectionNode> leaveConnectionNodeList = DatabaseNavigator.clone(connectionNodeList);
        IServerConnectionService connectionService = ServiceLocator.getService(IServerConnectionService.class);
        List<ServerConnection> connectionList = connectionService.getConnections(((ConnectionWorkingSet)nodeObject).id);
        for (ServerConnection connection : connectionList) {
            this.addChild(DatabaseNavigator.createConnectionNode(this, connection, connectionNodeList, leaveConnectionNodeList));
        }
        // Nodes still in the copy after the loop are appended after the nodes made for the current
        // connections.
        for (ServerConnectionNode connectionNode : leaveConnectionNodeList) {
            this.addChild(connectionNode);
        }
        connectionNodeList.clear();// 释放资源
    }

    public void addChild(ITreeNode child) {
        // Adds straight to children, with no other handling.
        children.add(child);
    }

    public String getText() {
        return ((ConnectionWorkingSet)nodeObject).name;
    }

    public String getCollapseImage() {
        return ((ConnectionWorkingSet)nodeObject).isDefault() ? Images.CONNECTION_WORKINGSET_DEFAULT : Images.CONNECTION_WORKINGSET;
    }

    public IAction[] getSingleActions() {
        // A blank connection with workingSetId preset is handed to RegisterConnectionAction, so a
        // connection registered from this menu starts in this working set.
        ServerConnection connection = new ServerConnection();
        connection.workingSetId = ((ConnectionWorkingSet)nodeObject).id;
        return new IAction[] {
                new RegisterConnectionAction((NavigatorTreeViewer)this.getOwnerTreeViewer(), connection), new RenameAction(this), separatorAction, refreshAction};
    }

    public void refresh() {
        // The expanded connection nodes are gathered before super.refresh runs, because
        // doLoadChildren reads connectionNodeList and clears it after each load.
        connectionNodeList = DatabaseNavigator.getExpandedConnectionNodes(this);
        super.refresh();
    }

    /**
     * 刷新指定的“数据库连接”结点。
     * 
     * @param connectionNode 连接结点
     */
    public void refresh(ServerConnectionNode connectionNode) {
        // Replaces the list with just the given node, so only that node is in connectionNodeList
        // for the next doLoadChildren.
        connectionNodeList.clear();
        connectionNodeList.add(connectionNode);
        super.refresh();
    }
}
