/*
 * Enables or disables a database role through the role DAO and then refreshes the tree node. The
 * direction is fixed when the action is built. A failed DAO call shows an error dialog instead.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class RoleStatusAction extends TreeNodeAction {
	/**
	 * True enables the role and false disables it; the constructor always overwrites this default.
	 */
	private boolean enable = true;

	public RoleStatusAction(ITreeNode treeNode, boolean enable) {
		// The menu label is picked from the same flag, so one class yields both the enable entry
		// and the disable entry.
		super(
				enable ? Messages.getMessage("manager.view.navigator.tree.action.role_status_action.enable")
						: Messages.getMessage("manager.view.navigator.tree.action.role_status_action.disable"),
				treeNode);
		this.enable = enable;
	}

	@Override
	protected void doRun() {

		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		try {
			Role role = (Role) treeNode.getNodeObject();
			roleDao.setRoleStatus(role, enable);
		} catch (DataAccessException e) {
			// The message joins the role prefix, the enable or disable word chosen by the flag,
			// and the failure suffix.
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.view.navigator.tree.action.role_status_action.role")
							+ (enable
									? Messages.getMessage("manager.view.navigator.tree.action.role_status_action.enable_inner")
									: Messages.getMessage("manager.view.navigator.tree.action.role_status_action.disable_inner"))
							+ Messages.getMessage("manager.view.navigator.tree.action.role_status_action.fail"),
					e);
			// Returning here skips the refresh below when the status change failed.
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
