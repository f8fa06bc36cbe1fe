/*
 * Leaf node for one user policy, shown with the user-policy image; its menu offers modify, drop
 * and refresh without checking getUserType().
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.UserPolicy;
import com.norrolix.manager.view.navigator.tree.action.UserPolicyModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 用户策略节点。
 * 
 */
public class UserPolicyNode extends NavigatorTreeNode
{

    public UserPolicyNode(ITreeNode parent, UserPolicy nodeObject)
    {
        super(parent, nodeObject);
    }

    /**
     * 用户策略节点没有孩子节点，因此默认返回false。
     */
    public boolean hasChildren()
    {
        return false;
    }

    /**
     * 返回用户策略节点的图片
     */
    public String getCollapseImage()
    {
        return Images.USER_POLICY;
    }

    public IAction[] getSingleActions()
    {
        // A new UserPolicyModifyAction is built on each call; the separator, drop and refresh
        // actions are the inherited shared instances.
        return new IAction[]
        { new UserPolicyModifyAction(this), separatorAction,dropAction,refreshAction };
    }
}
