/*
 * Edits the MView behind the selected node in MViewDialog and refreshes that node on OK. doRun is
 * public here, while several sibling actions declare it protected.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.MViewDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;

import org.eclipse.jface.window.Window;

/**
 * 修改物化视图Action
 */
public class MViewModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {
    
    public MViewModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.m_view_modify_action.modify"), treeNode);
    }
    
    @Override
    public void doRun() {
        // The cast requires the node to hold an MView, and the later refresh requires it to be an
        // MViewNode.
        MViewDialog dialog = new MViewDialog((MView)treeNode.getNodeObject(), 2);
        int ret = dialog.open();
        if (ret == Window.OK) {
            ((MViewNode) treeNode).refresh();
        }
    }
}
