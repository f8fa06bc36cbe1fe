/*
 * Collects the tree nodes whose statistics are to be updated and hands them to
 * UpdateStatisticWizardDialog. The nodes come from the action's own node if one is set. Otherwise
 * they come from the selection of the active part's viewer, or of the database navigator's viewer.
 * A schema as first node is replaced by the objects under its tables and materialized-views
 * folders. An empty result shows an information message instead of the wizard.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UpdateStatisticWizardDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.manager.view.navigator.tree.node.MViewLogsNode;
import com.norrolix.manager.view.navigator.tree.node.MViewsNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SystemTablesNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.Viewer;

public class UpdateStatisticAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public UpdateStatisticAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.update_statistic_action.update_statistic"), treeNode);
	}

	@Override
	public void doRun() {
		// One slot for the action's own node. It is replaced by the viewer's selection when the
		// action has no node.
		ITreeNode[] selectionNodes = new ITreeNode[1];
		if (treeNode != null) {
			selectionNodes[0] = treeNode;
		} else {
			// The active part is asked for its Viewer adapter. When it gives none, the database
			// navigator view's viewer is used instead.
			NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) WorkbenchManager.getActivePart().getAdapter(Viewer.class);
			if (treeViewer == null) {
				DatabaseNavigator dbNavigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
				if (dbNavigator != null) {
					treeViewer = (NavigatorTreeViewer) dbNavigator.getCommonViewer();
				}
			}
			// No viewer or an empty selection ends the run quietly, without the message shown
			// further down.
			if (treeViewer == null) {
				return;
			}
			selectionNodes = treeViewer.getSelectionNodes();
			if (selectionNodes.length == 0) {
				return;
			}
		}
		// a schema selection expands to its tables and materialized views
		if (selectionNodes[0] instanceof SchemaNode) {
			SchemaNode schemaNode = (SchemaNode) selectionNodes[0];
			// Only the first node is checked. When it is a schema, this list replaces the whole
			// selection, so any other selected nodes are dropped.
			List<ITreeNode> nodeList = new ArrayList<>();
			for (ITreeNode child : schemaNode.getChildren()) {
				if (child instanceof TablesNode) {
					TablesNode tablesNode = (TablesNode) child;
					for (ITreeNode node : tablesNode.getChildren()) {
						// Children of the system tables folder are flattened into the list; other
						// children of the tables folder are added as they are.
						if (node instanceof SystemTablesNode) {
							nodeList.addAll(Arrays.asList(node.getChildren()));
						} else {
							nodeList.add(node);
						}
					}
				} else if (child instanceof MViewsNode) {
					MViewsNode mviewsNode = (MViewsNode) child;
					for (ITreeNode node : mviewsNode.getChildren()) {
						// Children of the logs folder go in directly. For other children of the
						// views folder, their own children are added minus any FilterableTreeNode.
						// For example, a child holding three nodes, one of them filterable, adds
						// two.
						if (node instanceof MViewLogsNode) {
							nodeList.addAll(Arrays.asList(node.getChildren()));
						} else {
							nodeList.addAll(Arrays.asList(node.getChildren()).stream().filter(xx -> !(xx instanceof FilterableTreeNode)).collect(Collectors.toList()));
						}
					}
				}
			}
			selectionNodes = nodeList.toArray(new ITreeNode[0]);
		}
		// Zero nodes is reached, for example, when a schema's tables and views folders have no
		// children.
		if (selectionNodes.length == 0) {
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.update_statistic_action.object_is_null"));
			return;
		}
		UpdateStatisticWizardDialog dialog = new UpdateStatisticWizardDialog(selectionNodes);
		dialog.open();
	}
}
