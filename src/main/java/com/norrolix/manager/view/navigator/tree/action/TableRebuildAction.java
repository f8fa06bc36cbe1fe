/*
 * Asks the table DAO to rebuild the table held by the selected node and reports the outcome. A
 * DataAccessException shows an error dialog naming the table and returns, so the success message
 * appears only after rebuildTable returns normally. The tree is not refreshed afterwards.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.dialog.ExceptionDialog;

public class TableRebuildAction extends TreeNodeAction  {
	public TableRebuildAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_rebuild_action.rebuild"), treeNode);
	}

	@Override
	public void doRun() {
		Table table = (Table) treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.rebuildTable(table);
		} catch (DataAccessException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_rebuild_action.rebuild_fail", table.getFullName()), e);
			return;
		}
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_rebuild_action.rebuild_success", table.getFullName()));
	}
}
