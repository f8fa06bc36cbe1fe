/*
 * Makes the selected index invisible by calling the table DAO's visibleIndex with false, with no
 * confirmation step, and then refreshes the node.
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

public class IndexInVisibleAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public IndexInVisibleAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.index_invisible_action.invisible"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		Index index = (Index) treeNode.getNodeObject();
		// The DAO is fetched from the factory on each run rather than held in a field.
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.visibleIndex(index,false);
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),
							Messages.getMessage(
									"manager.view.navigator.tree.action.index_invisible_action.invisible_fail",
									new Object[]{index.getFullName()}), e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
