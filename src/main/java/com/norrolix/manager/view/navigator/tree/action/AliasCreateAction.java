/*
 * Creates a new Alias through AliasDialog and, on OK, adds an AliasNode for it under the nearest
 * AliassNode at or above the selected node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AliasDialog;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.view.navigator.tree.node.AliasNode;
import com.norrolix.manager.view.navigator.tree.node.AliassNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 创建Alias动作
 */
public class AliasCreateAction extends TreeNodeAction {

    public AliasCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.alias_create_action.new_alias"), treeNode);
        this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    protected void doRun() throws Exception {
        // Climbs by reassigning the action's own treeNode field, so later runs start from the
        // AliassNode; the selected node must be an AliassNode or lie below one.
        while (!(treeNode instanceof AliassNode)) {
            treeNode = treeNode.getParent();
        }

        Alias alias = new Alias();
        AliasDialog dialog = new AliasDialog(alias);
        final int ret = dialog.open();
        // The dialog fills in the same alias object that the new node wraps; on cancel the tree is
        // not changed.
        if (ret == Window.OK) {
            // 乐观假设
            AliasNode node = new AliasNode(treeNode, alias);
            ((AliassNode) treeNode).getOwnerTreeViewer().addNode(node);
        }
    }

}
