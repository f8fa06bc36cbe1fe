/*
 * Creates a partition group from the navigator. The folder node's PartitionGroups model supplies
 * the schema for a new PartitionGroup. The dialog fills it in mode 1, and on OK a node for it is
 * added to the tree.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PartitionGroupDialog;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PartitionGroupNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class PartitionGroupCreateAction extends TreeNodeAction{
    public PartitionGroupCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.partition_group_create_action.new_partition_group"), treeNode);  
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    public void doRun() {
        // No ancestor walk is done. The node this action was built on must itself carry a
        // PartitionGroups object, or the cast fails.
        PartitionGroups partitionGroups = (PartitionGroups)treeNode.getNodeObject();
        PartitionGroup partitionGroup = new PartitionGroup();
        // The schema is set before the dialog opens, so the dialog works on a group already bound
        // to the folder's schema.
        partitionGroup.setSchema(partitionGroups.getSchema());
        PartitionGroupDialog partitionGroupDialog = new PartitionGroupDialog(partitionGroup, 1);
        int result = partitionGroupDialog.open();
        // Only OK adds a node. The cast below needs the folder to be a NavigatorTreeNode to reach
        // its tree viewer.
        if(result == Window.OK) {
            PartitionGroupNode sequenceNode = new PartitionGroupNode(treeNode,partitionGroup);
            ((NavigatorTreeNode)treeNode).getOwnerTreeViewer().addNode(sequenceNode);
        }
    }
}
