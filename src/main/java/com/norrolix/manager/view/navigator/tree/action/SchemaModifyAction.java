/*
 * Opens the schema dialog on the schema held by the selected SchemaNode and refreshes the node
 * when the user confirms with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SchemaDialog;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;

import org.eclipse.jface.window.Window;

public class SchemaModifyAction extends TreeNodeAction {

	public SchemaModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.schema_modify_action.modify_schema"), treeNode);
	}

	@Override
	public void doRun() {
		// The node object must be a Schema and the node a SchemaNode, or the casts fail.
		SchemaDialog dialog = new SchemaDialog((Schema) treeNode.getNodeObject(), 2);
		if (dialog.open() == Window.OK) {
			((SchemaNode) treeNode).refresh();
		}
	}
}
