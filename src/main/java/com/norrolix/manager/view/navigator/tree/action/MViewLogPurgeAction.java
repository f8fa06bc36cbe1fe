/*
 * Purges an MViewLog under ProgressDialog. An anonymous Task captures the log from the selected
 * node, makes the node's Session current, fetches IMViewDao from DaoFactory and calls
 * purgeMViewLog. Failures are reported with the log's name, and the title and name strings label
 * the progress display.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * MViewLog清空Action
 */
public class MViewLogPurgeAction extends TreeNodeAction {
	
	public MViewLogPurgeAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.m_view_log_purge_action.clear"), treeNode);
	}
	
	@Override
	protected void doRun() throws Exception {
		ProgressDialog.Task task = new ProgressDialog.Task() {
			final MViewLog mviewLog;
			
			{
				// Read when the task is built, so run, the error message and the title all use the
				// same log object.
				mviewLog = (MViewLog) treeNode.getNodeObject();
			}
			
			@Override
			public void run() {
				Session session = ((NavigatorTreeNode) treeNode).getSession();
				// Makes this node's session current before the DAO is fetched and called.
				SessionContext.setCurrentSession(session);
				
				IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class);
				mviewDao.purgeMViewLog(mviewLog);
			}
			
			@Override
			public void handleException(Throwable t) {
				// The log's name goes in parentheses ahead of the localized failure text.
				ExceptionDialog.showException(getShell(), "(" + mviewLog.getName() + ")" + Messages.getMessage("manager.view.navigator.tree.action.m_view_log_purge_action.clear_fail"), t);
			}
			
			@Override
			public String getTitle() {
				return Messages.getMessage("manager.view.navigator.tree.action.m_view_log_purge_action.clear_mview_log") + " - " + mviewLog.getFullName();
			}
			
			@Override
			public String getName() {
				return Messages.getMessage("manager.view.navigator.tree.action.m_view_log_purge_action.clearing_mview_log");
			}
		};
		
		ProgressDialog.runWithProgress(getShell(), task);

	}

}
