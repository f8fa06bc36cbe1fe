/*
 * Makes the selected schema the current schema of the node's database session, by name, and then
 * selects the node in the tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class SchemaSetCurrentSchemaAction extends TreeNodeAction {

	public SchemaSetCurrentSchemaAction(ITreeNode parentNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.schema_set_current_schema_action.set_schema"),
				parentNode);
	}

	@Override
	public void doRun() {
		Session session = ((NavigatorTreeNode) treeNode).getSession();
		// A node without a session does nothing, not even the selection.
		if (session == null) {
			return;
		}
		Schema schema = (Schema) treeNode.getNodeObject();
		// Only the schema name is handed to the session.
		session.setSchema(schema.getName());

		((NavigatorTreeNode) treeNode).getOwnerTreeViewer().setSelectionNode(treeNode);
	}

}
