/*
 * Runs the new-schema dialog with an empty Schema and adds a SchemaNode for the resulting schema
 * under this parent node. If the dialog reports that a schema of that name already exists, the
 * matching child node is selected instead, so no duplicate node is added.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.SchemaDialog;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class SchemaCreateAction extends TreeNodeAction {

	public SchemaCreateAction(ITreeNode parentNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.schema_create_action.new_schema"), parentNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {

		SchemaDialog dialog = new SchemaDialog(new Schema(), 1);
		if (dialog.open() == Window.OK) {
			Schema schema = dialog.getSchema();
			// No node is added in this branch, and if no child SchemaNode matches the name,
			// nothing is selected either.
			if (dialog.hasSameScheam) {
				ITreeNode[] nodes = treeNode.getChildren();
				for (ITreeNode node : nodes) {
					// Only SchemaNode children are checked, comparing their schema names with
					// StringUtil.equals.
					if (node instanceof SchemaNode && StringUtil.equals(((Schema) node.getNodeObject()).getName(),
							schema.getName())) {
						((NavigatorTreeNode) treeNode).getOwnerTreeViewer().setSelectionNode(node);
						return;
					}
				}
				return;
			}

			SchemaNode schemaNode = new SchemaNode(treeNode, schema);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(schemaNode);
		}
	}

}
