/*
 * Opens the server management dialog for the database stored in the node's session under the key
 * DATABASE. If the session holds none yet, the ancestor ServerConnectionNode is asked to load it,
 * and the session is read again.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ServerManageDialog;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;

import org.eclipse.jface.window.Window;

public class ServerManageAction extends TreeNodeAction {

	public ServerManageAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.server_manage_action.server_manager"), treeNode);
	}

	@Override
	public void doRun() {
		Session session = ((NavigatorTreeNode) treeNode).getSession();
		Database database = (Database) session.get("DATABASE");//$NON-NLS-1$
		if (database == null) {
			// walk up to the owning connection node to load the database info
			ITreeNode serverConnectionNode = treeNode;
			// Climbs the parents starting from this node, so the node itself counts if it is
			// already a ServerConnectionNode.
			while (serverConnectionNode != null && !(serverConnectionNode instanceof ServerConnectionNode)) {
				serverConnectionNode = serverConnectionNode.getParent();
			}
			if (serverConnectionNode == null) {
				// With no connection ancestor, the database cannot be loaded and the dialog is not
				// opened.
				return;
			}
			((ServerConnectionNode) serverConnectionNode).setDatabaseInfo();
			database = (Database) session.get("DATABASE");//$NON-NLS-1$
		}

		ServerManageDialog dialog = new ServerManageDialog(database);
		int ret = dialog.open();
		// The node is refreshed if the dialog reports that its OK button was pressed or if open
		// returned Window.OK; otherwise nothing changes.
		if (dialog.isOkButtonPressed()) {
			((NavigatorTreeNode) treeNode).refresh();
		} else {
			if (ret == Window.OK) {
				((NavigatorTreeNode) treeNode).refresh();
			}
		}
	}

}
