/*
 * Enables or disables the database constraint behind the selected node, then refreshes that node.
 * The flag given to the constructor picks both the menu label and which table DAO call runs. A
 * constraint node and a key node go through the same enable or disable calls. When the DAO throws
 * a data access error, an error dialog is shown and the refresh is skipped.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class ConstraintStatusAction extends TreeNodeAction {

	/**
	 * True enables and false disables; set once by the constructor.
	 */
	private boolean enable = true;

	public ConstraintStatusAction(ITreeNode treeNode, boolean enable) {
		super(enable ? Messages.getMessage("manager.view.navigator.tree.action.constraint_status_action.enable")
						: Messages.getMessage("manager.view.navigator.tree.action.constraint_status_action.disable"),
				treeNode);
		this.enable = enable;
	}

	@Override
	protected void doRun() {
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			// Only ConstraintNode and KeyNode make a DAO call; any other node type skips it but
			// still reaches the refresh below.
			if (treeNode instanceof ConstraintNode) {
				Constraint cons = (Constraint) treeNode.getNodeObject();
				if (enable)
					tabDao.enableConstraint(cons);
				else
					tabDao.disableConstraint(cons);
			} else if (treeNode instanceof KeyNode) {
				Key key = (Key) treeNode.getNodeObject();
				if (enable)
					tabDao.enableConstraint(key);
				else
					tabDao.disableConstraint(key);
			}
		} catch (DataAccessException e) {
			// The error text has three parts: a prefix, the enable or disable word matching this
			// action, and a failure suffix.
			ExceptionDialog.showException(getShell(), Messages
					.getMessage("manager.view.navigator.tree.action.constraint_status_action.constriant")
					+ (enable ? Messages
							.getMessage("manager.view.navigator.tree.action.constraint_status_action.enable_inner")
							: Messages
									.getMessage("manager.view.navigator.tree.action.constraint_status_action.disable_inner"))
					+ Messages
							.getMessage("manager.view.navigator.tree.action.constraint_status_action.fail"), e);
			// Returning here skips the refresh, so the node keeps showing its state from before
			// the failed call.
			return;
		}

		((NavigatorTreeNode) treeNode).refresh();
	}
}
