/*
 * Creates a foreign key from the navigator tree. It climbs from the clicked node to the KeysNode
 * above it, builds a ForeignKey tied to that node's table and edits it in ForeignKeyDialog. A
 * KeyNode is added under the KeysNode only when the dialog returns OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ForeignKeyDialog;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Keys;
import com.norrolix.manager.view.navigator.tree.node.KeyNode;
import com.norrolix.manager.view.navigator.tree.node.KeysNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 主外键创建的Action
 * 
 */
public class KeyCreateAction extends TreeNodeAction {

	public KeyCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.key_create_action.new_foreign_key"), treeNode);

		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	/**
	 * 主键没有创建页面,所以创建action只针对外键
	 */
	@Override
	public void doRun() {
		// Walks up parents until a KeysNode is reached, and the loop has no other exit, so one
		// must lie on the path. The inherited treeNode is reassigned and stays on the KeysNode
		// afterwards.
		while (true) {
			if (treeNode instanceof KeysNode) {
				break;
			}

			treeNode = treeNode.getParent();
		}

		ForeignKey fk = new ForeignKey();
		fk.setTable(((Keys) treeNode.getNodeObject()).getTable());

		ForeignKeyDialog fkDialog = new ForeignKeyDialog(fk, 1);
		int ret = fkDialog.open();
		// On cancel nothing is added and the new ForeignKey is dropped.
		if (ret == Window.OK) {
			KeyNode keyNode = new KeyNode(treeNode, fk);
			((KeysNode) treeNode).getOwnerTreeViewer().addNode(keyNode);
		}
	}
}
