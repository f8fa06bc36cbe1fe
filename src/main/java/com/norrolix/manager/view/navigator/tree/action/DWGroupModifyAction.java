/*
 * Edits the selected data watch group in a modify-mode dialog and refreshes its node when the
 * dialog returns OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DWGroupDialog;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;

/**
 * 修改数据守护属性操作
 */
public class DWGroupModifyAction extends TreeNodeAction {

	public DWGroupModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.d_w_group_modify_action.modify_dw_group"), treeNode);
	}

	@Override
	protected void doRun() {
		
		DWGroupNode node = (DWGroupNode)treeNode;
		// The node's own group object is handed to the dialog, and nothing is set back on the node
		// afterwards.
		DWGroup group = (DWGroup) node.getNodeObject();

		// 2: modify mode
		DWGroupDialog dialog = new DWGroupDialog(group, 2);
		int ret = dialog.open();
		// On cancel the node is not refreshed.
		if (ret == Window.OK) {
			((DWGroupNode) treeNode).refresh();
		}
	}
}
