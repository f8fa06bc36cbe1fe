/*
 * Opens the partition manager dialog on the SubTables object of the selected SubTablesNode and
 * then refreshes the node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SubTableManagerDialog;
import com.norrolix.manager.model.SubTables;
import com.norrolix.manager.view.navigator.tree.node.SubTablesNode;

public class SubTableManagerAction extends TreeNodeAction {

	public SubTableManagerAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.sub_table_manager_action.partition_manager"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		SubTableManagerDialog dialog = new SubTableManagerDialog((SubTables) treeNode.getNodeObject());
		// The refresh runs however the dialog closes, because the return value of open is not
		// checked.
		dialog.open();
		((SubTablesNode) treeNode).refresh();
	}

}
