/*
 * Adds a data-watch instance under a group node: a new instance gets the group's name, the user
 * edits it in a dialog, and a matching child node is added to the owning tree viewer only when the
 * dialog ends with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DWInstanceDialog;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.manager.view.navigator.tree.node.DWInstanceNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;

public class DWInstanceCreateAction extends TreeNodeAction
{
    public DWInstanceCreateAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("manager.view.navigator.tree.action.d_w_instance_create_action.add_instance"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }
    
    @Override
    protected void doRun()
    {
        // The node must be a group node holding a DWGroup, because this cast and the one in the
        // add step both assume it.
        DWGroup group = (DWGroup)treeNode.getNodeObject();
        DWInstance inst = new DWInstance();
        inst.setGroupName(group.getName());
        DWInstanceDialog dialog = new DWInstanceDialog(inst);
        int code = dialog.open();
        if (code == Dialog.OK)
        {
            ((DWGroupNode)treeNode).getOwnerTreeViewer().addNode(new DWInstanceNode(treeNode, inst));
        }
    }
}
