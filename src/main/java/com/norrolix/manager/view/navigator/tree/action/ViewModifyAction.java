/*
 * Context-menu action on a view's tree node that opens a ViewDialog for the node's View. Only when
 * the dialog closes with OK does it refresh the node so the tree shows the edited view; cancelling
 * leaves the tree as it was.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ViewDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;

import org.eclipse.jface.window.Window;

/**
 * 修改视图
 * 
 */
public class ViewModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {

    public ViewModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.view_modify_action.modify"), treeNode); //$NON-NLS-1$
    }

    @Override
    public void doRun() {
        // The node object must be a View and the node a ViewNode, or these casts throw
        // ClassCastException.
        ViewDialog dialog = new ViewDialog((View) treeNode.getNodeObject(), 2);
        if (dialog.open() == Window.OK) {
            ((ViewNode) treeNode).refresh();
        }
    }
}
