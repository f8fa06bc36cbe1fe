/*
 * Creates a database link under the nearest link folder and adds it to the tree when the dialog is
 * confirmed. A schema folder passes its schema to the dialog, and the public folder passes null.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DBLinkDialog;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.node.DBLinkNode;
import com.norrolix.manager.view.navigator.tree.node.DBLinksNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PublicDBLinksNode;
import com.norrolix.tool.resource.image.Images;

/**
 * 创建 DBLink 操作
 */
public class DBLinkCreateAction extends TreeNodeAction {

	public DBLinkCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.db_link_create_action.new_db_link"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		// Walks up from the selected node to the first DBLinksNode or PublicDBLinksNode,
		// overwriting the treeNode field. From here on the action refers to that folder, not to
		// the node first selected.
		while (!(treeNode instanceof DBLinksNode)
				&& !(treeNode instanceof PublicDBLinksNode))
			treeNode = treeNode.getParent();

		// Stays null when the folder is the public one.
		Schema schema = null;
		if (treeNode instanceof DBLinksNode)
			schema = ((DBLinks) treeNode.getNodeObject()).getSchema();

		DBLink link = new DBLink();
		DBLinkDialog dialog = new DBLinkDialog(schema, link);
		// The same DBLink instance that was given to the dialog becomes the new node's object.
		if (dialog.open() == Window.OK) {
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(new DBLinkNode(treeNode, link));
		}
	}
}
