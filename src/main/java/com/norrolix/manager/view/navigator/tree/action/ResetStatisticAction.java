/*
 * Clears database statistics for the selected table, index or column node by running a
 * ProgressDialog task. The task binds the node's session, picks the ITableDao reset call that
 * matches the node type, and puts the object in its title and error text.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * 清理统计的Action
 *
 */
public class ResetStatisticAction extends TreeNodeAction {

	public ResetStatisticAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.reset_statistic_action.clear_statistic"), treeNode); //$NON-NLS-1$
	}

	public void doRun() {
		ProgressDialog.Task task = new ProgressDialog.Task() {
			// Captured when the task is built, so the reset, the title and the error message all
			// use the object the node held at that moment.
			private Object dbobj = treeNode.getNodeObject();
			public void run() {
				// The node's session is bound first so that the DAO work below runs against this
				// node's session.
				SessionContext.setCurrentSession(((NavigatorTreeNode)treeNode).getSession());
				ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
				// Node types other than table, index or column fall through and reset nothing.
				if (treeNode instanceof TableNode){
					tabDao.resetTableStatistic((Table)dbobj);
				} else if (treeNode instanceof IndexNode){
					tabDao.resetIndexStatistic((Index)dbobj);
				} else if (treeNode instanceof ColumnNode){
					tabDao.resetColumnStatistic((Column)dbobj);
				}
			}
			public void handleException(Throwable t) {
				// Example: for an object whose string form is T1, the message starts with (T1)
				// followed by the localized error text.
				ExceptionDialog.showException(ResetStatisticAction.this.getShell(), "(" + dbobj +")" + Messages.getMessage("manager.view.navigator.tree.action.reset_statistic_action.clear_statistic_error"), t); //$NON-NLS-1$ //$NON-NLS-3$
			}

			public String getTitle() {
				// The title ends with the object, e.g. the localized title, then " - T1".
				return Messages.getMessage("manager.view.navigator.tree.action.reset_statistic_action.clear_statistic_title") + " - " + dbobj; //$NON-NLS-1$ //$NON-NLS-3$
			}
	
			public String getName() {
				return Messages.getMessage("manager.view.navigator.tree.action.reset_statistic_action.clearing_statistic"); //$NON-NLS-1$
			}
		};
		ProgressDialog.runWithProgress(getShell(), task);
	}

}
