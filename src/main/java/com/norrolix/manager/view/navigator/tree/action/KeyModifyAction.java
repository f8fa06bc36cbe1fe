/*
 * Edits an existing key from its tree node, picking the dialog by the key's type. When the dialog
 * returns OK, it refreshes both the key node and its parent so the change shows in the tree.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ForeignKeyDialog;
import com.norrolix.manager.dialog.PrimaryKeyDialog;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;

import org.eclipse.jface.window.Window;

/**
 * 主外键修改Action
 * 
 */
public class KeyModifyAction extends TreeNodeAction {
	
	public KeyModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.key_modify_action.modify"), treeNode);
	}
	
	@Override
	public void doRun() {
		Key key = (Key) treeNode.getNodeObject();

		int ret = -1;
		// Every type other than 2 takes the primary-key branch, and the object is cast to
		// PrimaryKey there.
		if (key.getType() == 2) {// 外键
			ForeignKeyDialog fkDialog = new ForeignKeyDialog((ForeignKey) key, 2);
			ret = fkDialog.open();
		} else {
			PrimaryKeyDialog pkDialog = new PrimaryKeyDialog((PrimaryKey) key, 2);
			ret = pkDialog.open();
		}

		// Both refreshes run only on OK, and the parent is cast to ResourceNode.
		if (ret == Window.OK) {
			((KeyNode) treeNode).refresh();// 刷新当前节点
			((ResourceNode) treeNode.getParent()).refresh();// 刷新父节点
		}
	}
}
