/*
 * Opens ObjectExportDialog for the selected node and ignores the result. The node itself, not its
 * model object, is passed in, so it must be a SchemaNode.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ObjectExportDialog;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;

public class ObjectExportAction extends TreeNodeAction {

	public ObjectExportAction(ITreeNode treeNode) {
		super(Messages.getMessage("com.norrolix.manager.view.navigator.tree.action.object_export_action.name"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ObjectExportDialog dialog = new ObjectExportDialog((SchemaNode) treeNode);
		dialog.open();

	}

}
