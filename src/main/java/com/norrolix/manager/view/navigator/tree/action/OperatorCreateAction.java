/*
 * Creates a new database operator from the navigator tree. An empty Operator is filled in by the
 * operator dialog, and on OK a node for it is added under the operators folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.OperatorDialog;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.view.navigator.tree.node.OperatorNode;
import com.norrolix.manager.view.navigator.tree.node.OperatorsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class OperatorCreateAction extends TreeNodeAction {
    public OperatorCreateAction(ITreeNode treeNode){
        super(Messages.getMessage("manager.view.navigator.tree.action.operator_create_action.new_operator"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }
    @Override
    protected void doRun() {
        // Only one level is climbed. The action works when invoked on the folder itself or on a
        // direct child of it, and the later cast to OperatorsNode fails for anything deeper.
        if(!(treeNode instanceof OperatorsNode)){
            treeNode = treeNode.getParent();
        }
        Operator opt = new Operator();
        //1：新建模式
        OperatorDialog dialog = new OperatorDialog(opt,1);
        if (dialog.open() == Window.OK) {
            // The node is added only after OK, so a cancelled dialog leaves the tree untouched.
            // The same Operator instance the dialog filled becomes the node's object.
            OperatorNode node = new OperatorNode(treeNode, opt);
            ((OperatorsNode) treeNode)
                    .getOwnerTreeViewer()
                    .addNode(node);
        }
    }
}
