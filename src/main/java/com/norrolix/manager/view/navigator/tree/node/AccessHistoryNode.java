/*
 * Leaf navigator node for access history: it never reports children and shows one image whether
 * collapsed or expanded. The property request and the first context-menu entry both go to one
 * shared AccessHistoryBrowseAction.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.AccessHistoryBrowseAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 历史访问记录节点类型
 * 
 * 
 */
public class AccessHistoryNode extends NavigatorTreeNode {
    /**
     * Created once per node and reused, so property() and the menu run the same action instance
     * bound to this node.
     */
    private AccessHistoryBrowseAction histroyBrowseAction = new AccessHistoryBrowseAction(this);

    public AccessHistoryNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.ACCESS_HISTORY;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        histroyBrowseAction.run();
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] { histroyBrowseAction, separatorAction, refreshAction };
    }
}
