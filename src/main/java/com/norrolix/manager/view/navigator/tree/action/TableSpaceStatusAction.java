/*
 * Brings the tablespace held by the selected node online or offline through the tablespace DAO,
 * according to the flag given at construction. The same flag picks the menu label and the middle
 * part of the error text. Success shows no message and only refreshes the node; a
 * DataAccessException shows an error dialog and returns without refreshing.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class TableSpaceStatusAction extends TreeNodeAction {
	/**
	 * The true initializer is always replaced by the constructor argument before doRun can run.
	 */
	private boolean online = true;

	public TableSpaceStatusAction(ITreeNode treeNode, boolean online) {
		super(
				online ? Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.online")
						: Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.offline"), treeNode);
		this.online = online;
	}

	@Override
	protected void doRun() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		TableSpace ts = (TableSpace) treeNode.getNodeObject();
		try {
			// Exactly one DAO call runs per invocation.
			if (online) {
				tsDao.onlineTableSpace(ts);
			} else {
				tsDao.offlineTableSpace(ts);
			}
		} catch (DataAccessException e) {
			// The error text is built from three localized pieces: a prefix, then the online or
			// offline word, then the failure suffix.
			ExceptionDialog
					.showException(
							getShell(),
							Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.table_space") + (online ? Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.online_inner")
									: Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.offline_inner")) + Messages.getMessage("manager.view.navigator.tree.action.table_space_status_action.fail"), e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
