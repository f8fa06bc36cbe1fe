/*
 * Tests the connection of the database link held by the selected node and reports the outcome in a
 * dialog. Links of type ODBC are not tested, and a warning is shown instead. A null node object
 * does nothing.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.model.DBLink;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * 测试 DBLink 操作
 */
public class DBLinkTestAction extends TreeNodeAction {

	public DBLinkTestAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.db_link_test_action.test_db_link"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		DBLink link = (DBLink) treeNode.getNodeObject();
		if (link != null) {
			// ODBC links get only the warning, and no DAO call is made.
			if (StringUtil.equals(link.getDbType(), "ODBC")) {
				SimpleMessageDialog.openWarning(WorkbenchManager.getActiveShell(),
						Messages.getMessage("manager.view.navigator.tree.action.db_link_test_action.cannot_test_db_link"));
			} else {
				IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
				// Any exception from the test, not only data access ones, is shown with the link's
				// full name. It also ends the action before the success message.
				try {
					linkDao.testDbLink(link);
				} catch (Exception e) {
					ExceptionDialog.showException(WorkbenchManager
							.getActiveShell(), Messages.getMessage("manager.view.navigator.tree.action.db_link_test_action.test_db_link_fail",
							link.getFullName()), e);
					return;
				}

				// Reached only when testDbLink returned normally; the message includes the link's
				// full name.
				SimpleMessageDialog.openInformation(WorkbenchManager
						.getActiveShell(), Messages.getMessage("manager.view.navigator.tree.action.db_link_test_action.test_db_link_succ",
						link.getFullName()));
			}
		}
	}
}
