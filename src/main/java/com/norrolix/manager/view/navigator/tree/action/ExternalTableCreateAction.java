/*
 * Creates an external table from the context menu. It climbs from the clicked node to the
 * enclosing external tables container and seeds a new table with that container's schema. It then
 * opens the dialog in create mode and, only if the user confirms, adds a child node for the table
 * to the owning tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ExternalTableDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ExternalTables;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTablesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class ExternalTableCreateAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public ExternalTableCreateAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.external_table_create_action.new_external_table"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception {
		// right-click node is not external table node, so needs to retrieve the parent.
		while (!(treeNode instanceof ExternalTablesNode)) {
			treeNode = treeNode.getParent();
		}
		ExternalTable externalTable = new ExternalTable();
		externalTable.setSchema(((ExternalTables) treeNode.getNodeObject()).getSchema());
		// mode 1: create
		ExternalTableDialog dialog = new ExternalTableDialog(externalTable,
				1);
		if (dialog.open() == Window.OK) {
			ExternalTableNode externalTableNode = new ExternalTableNode(
					treeNode, externalTable);
			((ExternalTablesNode)treeNode).getOwnerTreeViewer().addNode(externalTableNode);
		}
	}
}
