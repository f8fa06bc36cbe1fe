/*
 * Opens the duplicate-object wizard for the bound node's object, which must be a DatabaseObject
 * for the cast to succeed; the class implements DiagramIncompatibleAction.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DuplicateObjectWizardDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.DatabaseObject;

public class DuplicateAction extends TreeNodeAction implements DiagramIncompatibleAction
{
	public DuplicateAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.duplicate_action.duplicate"), treeNode);
	}

	@Override
	protected void doRun() throws Exception
	{
		DuplicateObjectWizardDialog dialog = new DuplicateObjectWizardDialog((DatabaseObject) treeNode.getNodeObject());
		dialog.open();
	}
}
