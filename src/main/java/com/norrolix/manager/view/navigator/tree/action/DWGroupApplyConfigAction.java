/*
 * Applies the configuration of the data watch group held by the selected node through the data
 * watch DAO. It then shows a success message and refreshes the node. A failure shows an error
 * dialog instead.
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
 * 应用数据守护配置操作
 */
public class DWGroupApplyConfigAction extends TreeNodeAction {

	public DWGroupApplyConfigAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.d_w_group_apply_config_action.apply_configure"), treeNode);
	}

	@Override
	protected void doRun() {
		
		// The cast assumes this action is only built for a DWGroupNode.
		DWGroupNode node = (DWGroupNode)treeNode;

		IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
		try {
			dwDao.applyConfig((DWGroup) node.getNodeObject());
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_apply_config_action.apply_configure_fail"),e);
			return;
		}
		// Success is reported before the node is refreshed.
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_group_apply_config_action.apply_configure_success"));
		
		node.refresh();
	}
}
