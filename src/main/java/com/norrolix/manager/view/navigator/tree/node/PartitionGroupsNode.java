/*
 * Parent tree node that lists the partition groups of one schema, with filtering inherited from
 * FilterableTreeNode. The schema comes from the PartitionGroups object held by the node. Eager and
 * paged loading issue the same DAO query: the eager path builds a PartitionGroupNode per group,
 * and the paged path hands the list to a MoreNode. Export-script entries are pruned after the base
 * class builds them, and the single-selection menu depends on user type and DPC mode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionGroups;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.action.PartitionGroupCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 *@brief 分区组节点列表父节点
 */
public class PartitionGroupsNode extends FilterableTreeNode
{
	/**
	 * 构造函数
	 * @param parent  分区组父节点
	 * @param partitionGroups 分区组列表对象
	 */
	public PartitionGroupsNode(ITreeNode parent, PartitionGroups partitionGroups)
	{
		super(parent, partitionGroups);
	}
	
	/**
	 * 获取分区组节点名
	 */
	public String getText()
	{
		// 显示本地化信息 分区组
		return Messages.getMessage("manager.model.partitiongroups.partitiongroup");
	}

	@Override
    protected void initExportScriptActions()
    {
	    super.initExportScriptActions();
	    
	    // These are the same six removals as in PartitionGroupNode, so the list node and its
	    // children offer the same export entries.
	    exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

	/**
	 *加载分区组节点下的子节点
	 */
	protected void doLoadChildren()
	{
		PartitionGroups partitionGroups = (PartitionGroups) nodeObject;		
		Schema schema = partitionGroups.getSchema();
		IPartitionGroupDao partitonGroupDao =  DaoFactory.getDao(IPartitionGroupDao.class);
		// Every returned group gets a child node; an empty list leaves the node with no children.
		List<PartitionGroup> pgList = partitonGroupDao.getPartitionGroups(schema,null,false);
		for (PartitionGroup partittionGroup : pgList)
		{
			addChild(new PartitionGroupNode(this, partittionGroup));
		}
	}

	/**
	 * 分页加载分区组
	 */
	protected void doLoadChildrenPaged() 
	{
		PartitionGroups partitionGroups = (PartitionGroups) nodeObject;		
		Schema schema = partitionGroups.getSchema();
		IPartitionGroupDao partitonGroupDao =  DaoFactory.getDao(IPartitionGroupDao.class);
		// The full list is fetched here and passed to MoreNode with the child node class that
		// doLoadChildren also creates.
		List<PartitionGroup> pgList = partitonGroupDao.getPartitionGroups(schema,null,false);
		MoreNode moreNode = new MoreNode(this,PartitionGroupNode.class,pgList);
		moreNode.property();
	}
	
	/**
	 *根据用户的不同类型，加载相应的菜单
	 */
	public IAction[] getSingleActions()
	{
		// Left null for type 1 and for any type outside 0 to 3.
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
	
	/**
	 * 数据库管理员分区组节点下菜单
	 * @return
	 */
	private IAction[] getSingleActionsForDba()
	{
		// Only this path, and the Dbo path that delegates to it, calls checkScriptActions, because
		// only those menus contain the export submenu.
		checkScriptActions();
		
		if (getSession().getDpcMode() == 1) {
			return new IAction[]{ exportScriptMenuAction, separatorAction,
		            getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
		}
		
		// Outside DPC mode 1 a create action comes first; it receives this list node, while
		// PartitionGroupNode passes its parent, so both give it the list node.
		return new IAction[] { new PartitionGroupCreateAction(this), exportScriptMenuAction, separatorAction,
		                      getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}
	
	private IAction[] getSingleActionsForAudit()
	{
		return null;
	}

	/**
	 * 策略管理员分区组节点下菜单
	 * @return
	 */
	private IAction[] getSingleActionsForPolicy()
	{
		// Type 2 gets only filter and refresh entries, with no create or export.
		return new IAction[] { getFilterSettingAction(),getFilterRemoveAction(),
		                       separatorAction,refreshAction };
	}
	
	/**
	 * 数据库拥有者分区组节点下菜单
	 * @return
	 */
	private IAction[] getSingleActionsForDbo()
	{
		return getSingleActionsForDba();
	}
}
