/*
 * Resets the LOB storage of the selected table inside a progress-dialog task. runWithProgress
 * receives the task, whose run method does the DAO work, while handleException, getTitle and
 * getName supply the error dialog, the window title and the progress label. The table is read once
 * when the anonymous task is built, so the work and every text refer to the same Table.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class TableReclaimLobAction extends TreeNodeAction {
	public TableReclaimLobAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_reclaim_lob_action.reclaim_lob"), treeNode);
	}

	@Override
	public void doRun() {
		ProgressDialog.Task task = new ProgressDialog.Task() {
			// Read from the node when the task object is created, before runWithProgress is
			// called.
			private Table table = (Table) treeNode.getNodeObject();

			@Override
			public void run() {
				// The node's session is made current before the DAO is fetched and used, so the
				// reset runs in the session of the tree node that was clicked.
				SessionContext
						.setCurrentSession(((NavigatorTreeNode) treeNode).getSession());
				ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
				tabDao.resetTableLob(table);
			}

			@Override
			public void handleException(Throwable t) {
				// The table's string form is put in parentheses ahead of the localized error text.
				ExceptionDialog.showException(getShell(), "(" + table + ")"
						+ Messages.getMessage("manager.view.navigator.tree.action.table_reclaim_lob_action.reclaim_lob_error"), t);
			}

			@Override
			public String getTitle() {
				return Messages.getMessage("manager.view.navigator.tree.action.table_reclaim_lob_action.reclaim_lob_title") + " - " + table;
			}

			public String getName() {
				return Messages.getMessage("manager.view.navigator.tree.action.table_reclaim_lob_action.reclaiming_lob");
			}
		};
		ProgressDialog.runWithProgress(getShell(), task);
	}
}
