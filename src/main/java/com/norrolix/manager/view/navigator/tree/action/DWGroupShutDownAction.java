/*
 * Shuts down the data watch group held by the selected node through the data watch DAO. It then
 * reports success and refreshes the node. A failure shows an error dialog instead.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * 关闭数据守护线程操作
 */
public class DWGroupShutDownAction extends TreeNodeAction {

	public DWGroupShutDownAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.d_w_group_shut_down_action.shut_down"), treeNode);
	}

	@Override
	protected void doRun() {
		
		// The cast requires the selected node to be a DWGroupNode.
		DWGroupNode node = (DWGroupNode)treeNode;

		IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		try {
			dwDao.shutDown((DWGroup) node.getNodeObject());
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_shut_down_action.shut_down_fail"),e);
			return;
		}
		
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_shut_down_action.shut_down_success"));
		
		// The node is refreshed only after the shutdown call returned normally.
		node.refresh();
	}
}
