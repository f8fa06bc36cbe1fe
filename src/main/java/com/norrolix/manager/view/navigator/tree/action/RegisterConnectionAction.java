/*
 * Registers a server connection through ConnectionDialog and puts its node in the navigator tree.
 * run hands the dialog either the preset connection or a new one. Save adds the node; Connect also
 * attaches the dialog's session, then expands and selects the node. addConnectionNode places the
 * node directly under a ServerConnectionsNode root, or otherwise under the working set whose id
 * matches the connection's, and subclasses can override the protected hooks.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.ConnectionDialog;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

/**
 * 注册为连接动作
 *
 */
public class RegisterConnectionAction extends ActionBase {
    protected NavigatorTreeViewer treeViewer;
    /**
     * This is an optional preset connection. When it is null, run creates a fresh ServerConnection
     * on each call.
     */
    protected ServerConnection connection;

    public static final String ID = "com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction";

    public RegisterConnectionAction(NavigatorTreeViewer treeViewer) {
        this(treeViewer, null);
    }

    public RegisterConnectionAction(NavigatorTreeViewer treeViewer, ServerConnection connection) {
        super(Messages.getMessage("manager.view.navigator.tree.action.register_connection_action.regist_connection"));
        this.treeViewer = treeViewer;
        this.connection = connection;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.REGIST_CONNECTION));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.REGIST_CONNECTION_DISABLED));
        setActionDefinitionId(ID);
    }

    @Override
    public void run() {
        // The preset connection object itself goes to the dialog and then to the new node.
        ServerConnection connection = (this.connection != null) ? this.connection : new ServerConnection();
        ConnectionDialog dialog = new ConnectionDialog(getShell(), 1, connection, canSetingWorkingSet());
        switch (dialog.open()) {
            case ConnectionDialog.SAVE_ID:
                addConnectionNode(connection);
                break;
            case ConnectionDialog.CONNECT_ID:
                openConnectionNode(addConnectionNode(connection), dialog.getSession());
                break;
            // Any other dialog result adds no node.
            default:
        }
    }

    /**
     * The returned value is passed to ConnectionDialog, and subclasses may return false here.
     */
    protected boolean canSetingWorkingSet() {
        return true;
    }

    protected ServerConnectionNode createConnectionNode(ITreeNode parent, ServerConnection connection) {
        return new ServerConnectionNode(parent, connection);
    }

    /**
     * Returns null when no working set id matches, or when the loaded children hold no connection
     * with this id.
     */
    protected ServerConnectionNode addConnectionNode(ServerConnection connection) {
        ServerConnectionNode connectionNode = null;
        // A root other than ServerConnectionsNode is taken to hold working-set nodes, whose
        // objects are cast to ConnectionWorkingSet.
        if (!(treeViewer.getRoot() instanceof ServerConnectionsNode)) {
            for (ITreeNode workingSetNode : treeViewer.getRoot().getChildren()) {
                if (StringUtil.equals(((ConnectionWorkingSet) workingSetNode.getNodeObject()).id, connection.workingSetId)) {
                    // Only a working set that is already loaded gets a newly created node. For an
                    // unloaded one, the matching child found after loading is reused and selected.
                    if (((ConnectionWorkingSetNode) workingSetNode).isLoaded()) {
                        connectionNode = createConnectionNode(workingSetNode, connection);
                        treeViewer.addNode(connectionNode);
                    } else {
                        // loading the working set's children already picks up the new connection
                        for (ITreeNode node : workingSetNode.getChildren(true)) {
                            if (StringUtil.equals(connection.id, ((ServerConnection) node.getNodeObject()).id)) {
                                connectionNode = (ServerConnectionNode) node;
                                treeViewer.setSelectionNode(node);
                                break;
                            }
                        }
                    }
                    // The search stops after the first working set whose id matches.
                    break;
                }
            }
        } else {
            connectionNode = createConnectionNode(treeViewer.getRoot(), connection);
            treeViewer.addNode(connectionNode);
        }
        return connectionNode;
    }

    protected void openConnectionNode(ServerConnectionNode connectionNode, Session session) {
        // When there is no node to attach to, the session from the dialog is closed instead.
        if (connectionNode == null) {
            MiscUtil.close(session);
            return;
        }
        connectionNode.setSession(session);
        treeViewer.expand(connectionNode);
        treeViewer.setSelectionNode(connectionNode);
    }

}
