/*
 * Disables an index after confirmation. It asks the user, naming the index in full, then calls the
 * table DAO to disable it. On success it refreshes the node; on failure it shows the error dialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class IndexDisableAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public IndexDisableAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.index_disable_action.disable"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		Index index = (Index) treeNode.getNodeObject();
		// Declining the confirmation returns before any DAO call, so neither the database nor the
		// tree is touched.
		if (!SimpleMessageDialog
				.openConfirm(
						getShell(),
						Messages.getMessage(
								"manager.view.navigator.tree.action.index_disable_action.disable_confirm",
								new Object[]{index.getFullName()}))) {
			return;
		}
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.disableIndex(index);
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),
							Messages.getMessage(
									"manager.view.navigator.tree.action.index_disable_action.disable_fail",
									new Object[]{index.getFullName()}), e);
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
}
