/*
 * Edits the synonym held by the selected SynonymNode in the synonym dialog and refreshes that node
 * only after an OK close.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SynonymDialog;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;

import org.eclipse.jface.window.Window;

public class SynonymModifyAction extends TreeNodeAction {

	public SynonymModifyAction(ITreeNode treeNode) {
		// The label comes from the table modify action's message key.
		super(Messages.getMessage("manager.view.navigator.tree.action.table_modify_action.modify"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The node object must be a Synonym.
		Synonym synonym = (Synonym) treeNode.getNodeObject();
		SynonymDialog dialog = new SynonymDialog(synonym, 2);

		if (dialog.open() == Window.OK) {
			((SynonymNode) treeNode).refresh();
		}
	}

}
