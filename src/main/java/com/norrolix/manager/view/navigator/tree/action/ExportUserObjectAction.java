/*
 * Opens the user-object export dialog; the node passed in goes only to the base action, and doRun
 * never reads it.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ExportUserObjectDialog;

public class ExportUserObjectAction extends TreeNodeAction
{
    public ExportUserObjectAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("manager.view.navigator.tree.action.export_user_object_action"), treeNode);
    }

    @Override
    protected void doRun() throws Exception
    {
        new ExportUserObjectDialog().open();
    }
}
