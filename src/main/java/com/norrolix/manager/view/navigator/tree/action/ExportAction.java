/*
 * Opens ImpExpDialog for a set of nodes: those given through setObjectNodes when any were given,
 * otherwise the current selection of the bound node's tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ImpExpDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

public class ExportAction extends TreeNodeAction implements DiagramIncompatibleAction
{
	/**
	 * Explicit nodes to export; when null or empty, doRun falls back to the viewer selection at
	 * run time.
	 */
	private NavigatorTreeNode[] objectNodes;

    public ExportAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("manager.view.navigator.tree.action.export_action.export"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
    }

    public void setObjectNodes(NavigatorTreeNode... nodes)
    {
        this.objectNodes=nodes;
    }
    @Override
    protected void doRun()
    {
        if(objectNodes!=null && objectNodes.length>0)
        {
            ImpExpDialog impExpDialog = new ImpExpDialog(objectNodes,true);
            impExpDialog.open();
        }
        else
        {
            // The bound node must be a NavigatorTreeNode with an owner viewer; it is used only to
            // find that viewer.
            ITreeNode[] selectedNodes = ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().getSelectionNodes();
            ImpExpDialog impExpDialog = new ImpExpDialog(selectedNodes,true);
            impExpDialog.open();
        }
    }
}
