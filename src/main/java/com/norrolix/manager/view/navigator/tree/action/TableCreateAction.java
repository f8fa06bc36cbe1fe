/*
 * Creates a table under the nearest tables-folder node. It climbs from the clicked node to its
 * TablesNode ancestor, seeds a new Table with that folder's schema and opens the table dialog.
 * Only when the dialog closes with OK is a TableNode built for the table and added through the
 * folder's tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.table.TableDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Tables;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class TableCreateAction extends TreeNodeAction implements
		DiagramIncompatibleAction {
	public TableCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_create_action.new_table"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		// The inherited treeNode field itself is overwritten while climbing, so after this loop
		// the action refers to the folder rather than the clicked node.
		while (!(treeNode instanceof TablesNode)) {
			treeNode = treeNode.getParent();
		}

		Table table = new Table();
		// The schema is set before the dialog opens, so the dialog starts from the folder's
		// schema.
		table.setSchema(((Tables) treeNode.getNodeObject()).getSchema());
		TableDialog dialog = new TableDialog(table, 1);
		// A cancelled dialog adds nothing to the tree.
		if (dialog.open() == Window.OK) {
			TableNode tableNode = new TableNode(treeNode, table);
			((TablesNode) treeNode).getOwnerTreeViewer().addNode(tableNode);
		}
	}
}
