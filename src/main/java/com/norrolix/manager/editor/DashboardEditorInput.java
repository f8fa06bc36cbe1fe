/*
 * Editor input for a server connection's dashboard, optionally carrying the session to use. Its
 * title adds the session name. Equality is decided by connection: getConnectionNode walks up the
 * parents to the nearest ServerConnectionNode and the two connections' ids are compared, so
 * dashboards opened from different nodes under one connection count as the same input.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * DashboardEditorInput
 */
public class DashboardEditorInput extends BaseEditorInput {

    /**
     * session
     */
    private Session session;

    /**
     * constructor
     *
     * @param treeNode treeNode
     */
    public DashboardEditorInput(NavigatorTreeNode treeNode) {
        // Without a session the title is only the base title.
        this(treeNode, null);
    }

    /**
     * constructor
     *
     * @param treeNode treeNode
     * @param session  session
     */
    public DashboardEditorInput(NavigatorTreeNode treeNode, Session session) {
        // The tree node is kept by the base class and read back as treeNode in equals.
        super(treeNode);
        this.session = session;
    }

    /**
     * 获取session
     *
     * @return session
     */
    public Session getSession() {
        return session;
    }

    /**
     * 获取对应的ico图标
     *
     * @return ico图标
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageFactory.getImageDescriptor(Images.DASHBOARD);
    }

    /**
     * 获取对应的名称
     *
     * @return 名称
     */
    @Override
    public String getName() {
        String name = Messages.getMessage("dashboardEditor.title");
        if (session != null) {
            // With a session named db1, the title becomes the base title followed by " - db1".
            name += " - " + session.getName();
        }
        return name;
    }

    /**
     * 判断是否属于同一个服务器连接
     *
     * @param obj obj
     * @return true/false
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DashboardEditorInput)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // An input whose node has no connection ancestor equals no other instance; only the
        // identity check above can match it.
        ServerConnectionNode connectionNode1 = getConnectionNode(treeNode);
        ServerConnectionNode connectionNode2 = getConnectionNode(
                ((DashboardEditorInput) obj).treeNode);
        if (connectionNode1 == null || connectionNode2 == null) {
            return false;
        }

        // Node objects of connection nodes are cast to ServerConnection, and their ids are
        // compared with StringUtil.equals.
        ServerConnection connection1 = (ServerConnection) connectionNode1.getNodeObject();
        ServerConnection connection2 = (ServerConnection) connectionNode2.getNodeObject();
        return StringUtil.equals(connection1.id, connection2.id);
    }

    /**
     * 获取对应的连接Node
     *
     * @param treeNode treeNode
     * @return ServerConnectionNode
     */
    private ServerConnectionNode getConnectionNode(NavigatorTreeNode treeNode) {
        // The walk starts at the node itself, so a connection node is returned as it is, and null
        // comes back when no ancestor is a connection node.
        while (treeNode != null && !(treeNode instanceof ServerConnectionNode)) {
            treeNode = (NavigatorTreeNode) treeNode.getParent();
        }
        return (ServerConnectionNode) treeNode;
    }

}
