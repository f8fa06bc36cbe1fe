/*
 * Starts up the data watch group held by the selected node through the data watch DAO. It then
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
 * 启动数据守护操作
 */
public class DWGroupStartUpAction extends TreeNodeAction {

	public DWGroupStartUpAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.d_w_group_start_up_action.start_up_dw"), treeNode);
	}

	@Override
	protected void doRun() {
		
		// The cast requires the selected node to be a DWGroupNode.
		DWGroupNode node = (DWGroupNode)treeNode;

		IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		try {
			dwDao.startUp((DWGroup) node.getNodeObject());
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_start_up_action.start_up_dw_fail"),e);
			return;
		}
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_start_up_action.start_up_success"));
		
		// The node is refreshed only after the startup call returned normally.
		node.refresh();
	}
}
