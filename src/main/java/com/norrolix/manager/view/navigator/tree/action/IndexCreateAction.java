/*
 * Creates an index for the table of the nearest index container. It walks up to an IndexsNode and
 * builds an Index bound to that container's table. It then opens the dialog in create mode and, on
 * confirm, adds a node whose class matches the container.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.IndexDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;
import com.norrolix.manager.view.navigator.tree.node.IndexsNode;
import com.norrolix.manager.view.navigator.tree.node.MViewIndexNode;
import com.norrolix.manager.view.navigator.tree.node.MViewIndexsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class IndexCreateAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public IndexCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.index_create_action.new_index"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		// An IndexsNode must be this node or one of its ancestors, and the walk reassigns the
		// treeNode field.
		while (!(treeNode instanceof IndexsNode)) {
			treeNode = treeNode.getParent();
		}
		Indexs indexs = (Indexs) treeNode.getNodeObject();
		Index index = new Index();
		index.setTable(indexs.getTable());

		IndexDialog dialog = new IndexDialog(index, 1);
		if (dialog.open() == Window.OK) {
			IndexNode indexNode = null;
			// An MViewIndexsNode container gets an MViewIndexNode child, and every other
			// IndexsNode gets a plain IndexNode.
			if(treeNode instanceof MViewIndexsNode){
				indexNode = new MViewIndexNode(treeNode, index);
			}else{
				indexNode = new IndexNode(treeNode, index);
			}
			((IndexsNode) treeNode).getOwnerTreeViewer().addNode(indexNode);
		}
	}
}
