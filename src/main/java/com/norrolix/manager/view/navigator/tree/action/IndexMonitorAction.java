/*
 * Turns on monitoring for the selected index by calling the table DAO's monitorIndex with true,
 * without asking the user, and refreshes the node when the call succeeds.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class IndexMonitorAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public IndexMonitorAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.index_monitor_action.enable"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The node object must be an Index, or the cast throws before any DAO call.
		Index index = (Index) treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.monitorIndex(index,true);
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),
							Messages.getMessage(
									"manager.view.navigator.tree.action.index_monitor_action.enable_fail",
									new Object[]{index.getFullName()}), e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
