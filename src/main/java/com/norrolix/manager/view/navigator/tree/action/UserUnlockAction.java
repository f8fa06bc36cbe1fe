/*
 * Unlocks the user held by the selected node through the user DAO, then refreshes the node so the
 * tree shows the change.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class UserUnlockAction extends TreeNodeAction {

	public UserUnlockAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.user_unlock_action.unlock"), treeNode);
	}

	protected void doRun() throws Exception {
		// The DAO is fetched on each run rather than kept in a field.
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		User user = (User) treeNode.getNodeObject();
		// A DataAccessException is shown in an error dialog and the run ends without a refresh.
		// Any other exception propagates from doRun.
		try {
			userDao.unlockUser(user);
		} catch (DataAccessException e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.view.navigator.tree.action.user_unlock_action.unlock_fail"), e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
