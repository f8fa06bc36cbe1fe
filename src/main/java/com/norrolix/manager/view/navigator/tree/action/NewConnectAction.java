/*
 * Opens ConnectDialog on a fresh Session and, on OK, turns that session into a temporary
 * ServerConnection shown in the navigator. If the root is a ServerConnectionsNode, the node goes
 * directly under it. Otherwise the root's children are treated as working sets, and the node goes
 * under the first one marked default, refreshing that set first if it is not loaded. Either way
 * the node gets the live session, is expanded and is selected.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionsNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

@Deprecated
public class NewConnectAction extends ActionBase {

	/**
	 * Viewer whose root type decides where the new connection node is attached.
	 */
	protected NavigatorTreeViewer treeViewer;

	/**
	 * Also set as the action definition id below.
	 */
	public static final String ID = "com.norrolix.manager.view.navigator.tree.action.NewConnectAction";

	public NewConnectAction(NavigatorTreeViewer treeViewer) {
		super(Messages.getMessage("manager.view.navigator.tree.action.new_connect_action.new_connect"));
		this.treeViewer = treeViewer;

		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CONNECT));
		this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CONNECT_DISABLED));
		this.setActionDefinitionId(ID);
	}

	@Override
	public void run() {
		// The dialog fills this Session, which is then copied field by field into the connection
		// and also attached to the node.
		Session session = new Session();
		ConnectDialog dialog = new ConnectDialog(getShell(), session, false, true, true, true);

		if (dialog.open() == Window.OK) {
			@SuppressWarnings("deprecation")
			ServerConnection connection = new ServerConnection(session.getName(), // name
					null,
					session.getHost(), // host
					session.getPort(), // port
					session.getUserName(), // user
					session.getPassword(), // password
					session.getAuthType(), // authType
					session.isSavePassword(), // savePassword
					session.isProductEnvironment(), // productEnvironment
					session.getDriverFile(), // driverFile
					session.getConnProps()); // connProps
			connection.tempory = true;

			if (!(treeViewer.getRoot() instanceof ServerConnectionsNode)) {
				for (ITreeNode workingSetNode : treeViewer.getRoot().getChildren()) {
					// Each root child's object is cast to ConnectionWorkingSet. Only the first
					// default set receives the node before the loop breaks, and if none is default
					// nothing is added.
					if (((ConnectionWorkingSet) workingSetNode.getNodeObject()).isDefault()) {
						if (!((ConnectionWorkingSetNode) workingSetNode).isLoaded()) {
							((ConnectionWorkingSetNode) workingSetNode).refresh();
						}

						ServerConnectionNode node = new ServerConnectionNode(workingSetNode, connection);
						treeViewer.addNode(node);

						// The session is attached after addNode and before expand, so the node has
						// its session when it is expanded and selected.
						node.setSession(session);
						treeViewer.expand(node);
						treeViewer.setSelectionNode(node);

						break;
					}
				}
			} else {
				ServerConnectionNode node = new ServerConnectionNode(treeViewer.getRoot(), connection);
				treeViewer.addNode(node);

				node.setSession(session);
				treeViewer.expand(node);
				treeViewer.setSelectionNode(node);
			}
		}
	}
}
