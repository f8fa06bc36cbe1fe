/*
 * Leaf tree node for one partition group that offers an icon, a property dialog and context menus
 * chosen by user type. The export-script submenu is trimmed once the base class builds it, and the
 * menu methods call checkScriptActions before they hand the export menu out. Single-selection
 * menus go through per-type helpers, and the session's DPC mode narrows what those helpers offer.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PartitionGroupPropertyDialog;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.PartitionGroupCreateAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 *@brief 分区组节点
 */
public class PartitionGroupNode extends ScriptableNode
{
	/**
	 * 分区组节点构造方法
	 * @param parent 分区组父节点
	 * @param partitionGroup 分区组  
	 */
	public PartitionGroupNode(ITreeNode parent, PartitionGroup partitionGroup)
	{
		super(parent, partitionGroup);    
	}

	@Override
    protected void initExportScriptActions()
    {
	    super.initExportScriptActions();
	    
	    // Only the export entries not removed here stay in the submenu, which is why the super
	    // call must run first to build it.
	    exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }

	/**
	 * Reports no children, so the node is shown as a leaf.
	 */
	public boolean hasChildren()
    {
	    return false;
    }

	/**
	 * 获取分区组节点图标
	 */
	public String getCollapseImage()
	{
		return Images.PGRP;
	}

	/**
	 * 分区组属性编辑窗口
	 */
	public void property()
	{
		new PartitionGroupPropertyDialog((PartitionGroup) nodeObject).open();
	}

	/**
	 * 在多个节点同时被选中时，显示的菜单列表
	 * @return IAction[]
	 */
	public IAction[] getMultiActions()
	{
		checkScriptActions();
		
		switch (getUserType())
		{
			// Types 0 and 3 share one multi-select menu; any other type gets an empty array rather
			// than null.
			case 0:
			case 3:
				return new IAction[] { exportScriptMenuAction, separatorAction, dropAction };
				
			default:
				return new IAction[] { };
		}
	}

	/**
	 * 选中单个节点时，显示的菜单列表
	 * @return IAction[]
	 */
	public IAction[] getSingleActions()
	{
		// Stays null for type 1, whose helper returns null, and for any type outside 0 to 3.
		IAction[] actions = null;
		
		switch (getUserType())
		{
			case 0:
				actions = getSingleActionsForDba();
				break;
			case 1:
				actions = getSingleActionsForAudit();
				break;
			case 2:
				actions = getSingleActionsForPolicy();
				break;
			case 3:
				actions = getSingleActionsForDbo();
				break;
		}
		
		return actions;
	}
	
	private IAction[] getSingleActionsForDba()
	{
		checkScriptActions();
		
		// In DPC mode 1 the create and drop entries are left out, leaving export, dependencies,
		// refresh and properties.
		if (getSession().getDpcMode() == 1) {
			return new IAction[]{ exportScriptMenuAction, separatorAction, new DependObjectAction(this), 
					separatorAction, refreshAction, propertyAction};
		}
		
		// The create action is given the parent node rather than this node.
		return new IAction[]{ new PartitionGroupCreateAction(getParent()), exportScriptMenuAction, separatorAction,new DependObjectAction(this), separatorAction, dropAction,
		        separatorAction,refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForAudit()
	{
		return null;
	}

	private IAction[] getSingleActionsForPolicy()
	{
		return new IAction[] { refreshAction, propertyAction };
	}
	
	private IAction[] getSingleActionsForDbo()
	{
		return getSingleActionsForDba();
	}
}
