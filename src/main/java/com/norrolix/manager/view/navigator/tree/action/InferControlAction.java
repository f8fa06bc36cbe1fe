/*
 * Context-menu action with the infer icon that opens the infer-control dialog on the action's
 * shell; the tree node goes to the superclass but doRun never reads it, and the dialog result is
 * ignored.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.InferControlDialog;
import com.norrolix.tool.resource.image.Images;

public class InferControlAction extends TreeNodeAction {

	public InferControlAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.infer_control_action.infer_control"), treeNode);
    	setImageDescriptor(ImageFactory.getImageDescriptor(Images.INFER));
	}

	@Override
	public void doRun() 
	{
		InferControlDialog dlg = new InferControlDialog(getShell());
    	dlg.open();

	}
}
