/*
 * Edits the tablespace held by the selected node in the tablespace dialog opened in mode 2,
 * refreshing that node only when the dialog closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TableSpaceDialog;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.view.navigator.tree.node.TableSpaceNode;

import org.eclipse.jface.window.Window;

public class TableSpaceModifyAction extends TreeNodeAction {
	public TableSpaceModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_space_modify_action.modify"), treeNode);
	}

	@Override
	protected void doRun() {
		// The model object from the node is passed in directly rather than a new instance.
		TableSpaceDialog dialog = new TableSpaceDialog((TableSpace) treeNode.getNodeObject(), 2);
		if (dialog.open() == Window.OK) {
			((TableSpaceNode) treeNode).refresh();
		}
	}
}
