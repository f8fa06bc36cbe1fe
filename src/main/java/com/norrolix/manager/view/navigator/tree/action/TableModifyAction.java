/*
 * Edits an existing table through the table dialog opened in mode 2. On OK the node is flagged for
 * reload and refreshed so the tree reflects the edited table.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.table.TableDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.node.TableNode;

import org.eclipse.jface.window.Window;

public class TableModifyAction extends TreeNodeAction implements
		DiagramIncompatibleAction {
	public TableModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_modify_action.modify"), treeNode);
	}

	@Override
	public void doRun() {
		Table table = (Table) treeNode.getNodeObject();
		TableDialog dialog = new TableDialog(table, 2);
		// A cancelled dialog leaves the node untouched; the reload flag is set just before the
		// refresh that follows it.
		if (dialog.open() == Window.OK) {
			TableNode tableNode = (TableNode) treeNode;
			tableNode.setNeedLoad(true);
			tableNode.refresh();
		}
	}
}
