/*
 * Creates a view in the schema of the enclosing views folder. It shows a ViewDialog for the view
 * and adds a view node when the dialog closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ViewDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.Views;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.manager.view.navigator.tree.node.ViewsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class ViewCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public ViewCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.view_create_action.new_view"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {

		// Climbs to the ViewsNode ancestor, so the action works from a view as well as from the
		// folder. The folder supplies the schema and becomes the parent of the new node.
		while (!(treeNode instanceof ViewsNode)) {
			treeNode = treeNode.getParent();
		}

		View view = new View();
		view.setSchema(((Views) treeNode.getNodeObject()).getSchema());

		ViewDialog dialog = new ViewDialog(view, 1);
		if (dialog.open() == Window.OK) {
			// The same View object passed to the dialog becomes the node object of the new tree
			// node.
			ViewNode viewNode = new ViewNode(treeNode, view);
			((ViewsNode) treeNode).getOwnerTreeViewer().addNode(viewNode);
		}
	}
}
