/*
 * Tree node for one security policy whose children are fixed rather than queried: four list nodes,
 * each wrapping a new model object built from this policy. Its menu does not depend on user type,
 * and the same icon is shown whether the node is collapsed or expanded.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PolicyPropertyDialog;
import com.norrolix.manager.model.Groups;
import com.norrolix.manager.model.Labels;
import com.norrolix.manager.model.Levels;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Ranges;
import com.norrolix.manager.view.navigator.tree.action.PolicyCreateAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 安全策略节点(包含标签、组、级别和范围几个子对象)
 */
public class PolicyNode extends NavigatorTreeNode
{
	public PolicyNode(ITreeNode parent, Policy nodeObject)
	{
		super(parent, nodeObject);
	}

    @Override
    protected void doLoadChildren()
    {
        // Children are added in the order levels, ranges, groups, labels, and each is given the
        // same Policy.
        addChild(new LevelsNode(this,new Levels((Policy) nodeObject)));
        addChild(new RangesNode(this,new Ranges((Policy) nodeObject)));
        addChild(new GroupsNode(this,new Groups((Policy) nodeObject)));
        addChild(new LabelsNode(this,new Labels((Policy) nodeObject)));
    }
    

	/**
	 * 在单个节点被选中时，显示的菜单列表
	 */
	public IAction[] getSingleActions()
	{	
		// The create action receives this policy node, not the parent list node.
		return new IAction[] { new PolicyCreateAction(this), separatorAction,
				new RenameAction(this), dropAction, separatorAction, refreshAction, propertyAction };
	}
	
	/** 显示图片 */
	public String getCollapseImage()
	{
		return Images.POLICY;
	}
	
	/**
	 * 安全策略节点属性编辑窗口
	 */
	public void property()
	{
		new PolicyPropertyDialog((Policy) nodeObject).open();
	}
	
	public String getExpandImage(){
		return getCollapseImage();
	}

}
