/*
 * Edits the selected node's external table through the dialog in modify mode. On confirm it marks
 * the node to load again and refreshes it, so the tree shows the changed table.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ExternalTableDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;

import org.eclipse.jface.window.Window;

public class ExternalTableModifyAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public ExternalTableModifyAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.external_table_modify_action.modify_external_table"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ExternalTable table = (ExternalTable) treeNode.getNodeObject();
		ExternalTableDialog dialog = new ExternalTableDialog(table,
				2);
		if (dialog.open() == Window.OK) {
			// change node attribute
			ExternalTableNode tableNode = (ExternalTableNode) treeNode;
			// The node must be an ExternalTableNode, and the load flag is set before refresh so
			// that the refresh sees the node as needing a load.
			tableNode.setNeedLoad(true);
			tableNode.refresh();
		}
	}
}
