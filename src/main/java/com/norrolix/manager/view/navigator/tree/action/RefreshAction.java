/*
 * Refreshes navigator tree nodes: either a single node fixed through setTreeNode, or the current
 * selection. run looks up a NavigatorTreeViewer from the active workbench part, falling back to
 * the database navigator view. It then calls refresh on each chosen node and shows the first
 * failure in an exception dialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.action.WorkbenchPartAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.viewers.Viewer;

public class RefreshAction extends WorkbenchPartAction implements DiagramIncompatibleAction {

    /**
     * When set, this node replaces the viewer selection as the refresh target, and it stays until
     * setTreeNode is called again.
     */
    private ITreeNode treeNode = null;

    public RefreshAction() {
        super(null, ActionFactory.REFRESH);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
    }

    public void setTreeNode(ITreeNode treeNode) {
        this.treeNode = treeNode;
    }

    @Override
    public void run() {
        // The inherited workbenchPart is updated on every run, so the target viewer follows
        // whichever part is active.
        workbenchPart = WorkbenchManager.getActivePart();
        NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) workbenchPart.getAdapter(Viewer.class);
        // The navigator view is used when the active part does not adapt to a Viewer.
        if (treeViewer == null) {
            DatabaseNavigator navigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
            treeViewer = (NavigatorTreeViewer) navigator.getAdapter(Viewer.class);
        }
        ITreeNode[] selectionNodes = null;
        if (this.treeNode != null) {
            selectionNodes = new ITreeNode[] {this.treeNode};
        } else {
            selectionNodes = treeViewer.getSelectionNodes();
        }

        // An empty selection does nothing. One exception ends the loop, so the remaining nodes are
        // not refreshed.
        if (selectionNodes.length > 0) {
            try {
                for (ITreeNode treeNode : selectionNodes) {
                    ((NavigatorTreeNode) treeNode).refresh();
                }
            } catch (Exception e) {
                ExceptionDialog.showException(getShell(), e.getMessage(), e);
            }
        }
    }
}
