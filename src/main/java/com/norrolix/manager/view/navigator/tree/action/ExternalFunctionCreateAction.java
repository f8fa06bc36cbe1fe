/*
 * Creates an external function in the schema of the nearest ExternalFunctionsNode. It climbs from
 * the bound node to that folder, seeds a new function with the folder's schema and, on OK, adds a
 * node for the dialog's result under the folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ExternalFunctionDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalFunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;

public class ExternalFunctionCreateAction extends TreeNodeAction implements DiagramIncompatibleAction
{
	public ExternalFunctionCreateAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.external_function_create_action.new_function"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun()
	{
		// As in the domain action, the climb rewrites the treeNode field, so the action stays
		// bound to the folder node for later runs.
		while (!(treeNode instanceof ExternalFunctionsNode))
		{
			treeNode = treeNode.getParent();
		}
		ExternalFunction extFunc = new ExternalFunction();
		extFunc.setSchema(((ExternalFunctions) treeNode.getNodeObject()).getSchema());
		// mode 1: create a new external function
		ExternalFunctionDialog dialog = new ExternalFunctionDialog(extFunc, 1);
		int result = dialog.open();
		if (result == IDialogConstants.OK_ID)
		{
			// The node is built from the function the dialog returns, not from the seeded object,
			// so whatever the dialog hands back is what the tree shows.
			ExternalFunction newExtFunc = dialog.getExternalFunction();
			ExternalFunctionNode newNode = new ExternalFunctionNode(treeNode, newExtFunc);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(newNode);
		}
	}
}
