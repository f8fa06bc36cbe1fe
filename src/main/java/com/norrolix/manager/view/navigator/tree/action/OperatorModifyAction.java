/*
 * Edits an existing operator in place. The node's Operator is opened in the operator dialog in
 * mode 2, and on OK the node is refreshed so the tree shows the changes.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.OperatorDialog;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.view.navigator.tree.node.OperatorNode;

import org.eclipse.jface.window.Window;

public class OperatorModifyAction extends TreeNodeAction {
    public OperatorModifyAction(ITreeNode treeNode){
        super(Messages.getMessage("manager.view.navigator.tree.action.operator_modify_action.modify"), treeNode);
    }
    @Override
    protected void doRun() {
        // The dialog edits this exact object rather than a copy, so the refresh below reads the
        // edited values.
        Operator opt = (Operator)treeNode.getNodeObject();
        //2：修改模式
        OperatorDialog dialog = new OperatorDialog(opt,2);
        int ret = dialog.open();
        // The refresh happens only on OK. The cast requires the action to have been built on an
        // OperatorNode.
        if (ret == Window.OK) {
            ((OperatorNode) treeNode).refresh();
        }
    }
}
