/*
 * Opens the snapshot dialog with the table snapshot type for the table held by the selected node;
 * the tree is not refreshed afterwards.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SnapshotDialog;
import com.norrolix.manager.model.Table;

public class SnapshotAction extends TreeNodeAction {

	public SnapshotAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.snapshot_action.snapshot"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The node object must be a Table.
		SnapshotDialog dialog = new SnapshotDialog((Table) treeNode.getNodeObject(), SnapshotDialog.SSTYPE_TABLE);
		dialog.open();
	}

}
