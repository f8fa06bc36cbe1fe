/*
 * Parent tree node that lists the users of user type 2 and lets them be filtered. Both loaders
 * fetch the same users from the user DAO: the eager path adds a UserNode per user, and the paged
 * path hands the list to a MoreNode. The export-script submenu is pruned after the base class
 * builds it. The context menu is picked by the viewer's user type, and only type 2 gets a user
 * create action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.PolicyUsers;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 *@brief 安全策略用户父节点
 */	
public class PolicyUsersNode extends FilterableTreeNode
{
	/**
	 *  构造方法
	 *	@param parent 父节点
	 *	@param nodeObject 安全策略用户列表对象
	 */
	public PolicyUsersNode(ITreeNode parent, PolicyUsers nodeObject)
	{
		super(parent, nodeObject);
	}
	
	/**
	 *  获取用户父节点名
	 */
	public String getText()
	{
		// Returns a fixed constant label rather than a Messages lookup like the sibling list nodes
		// use.
		return Property.USER_TYPE_NAME_POLICY;
	}

	@Override
    protected void initExportScriptActions()
    {
	    super.initExportScriptActions();
	    
	    exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
	    // Unlike the other nodes in this package, this one also takes the shared separator out of
	    // the export submenu.
	    exportScriptMenuAction.removeAction(separatorAction);
	    exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	    exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

	/**
	 *  加载用户父节点下的子节点
	 */	
	protected void doLoadChildren()
	{
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		// 安全策略管理员类型的用户
		List<User> users = userDao.getUsers(2);
		for (User user : users)
		{
			addChild(new UserNode(this, user));
		}
	}

	@Override
	protected void doLoadChildrenPaged()
	{
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		// Uses the same literal type 2 as doLoadChildren; changing one without the other would
		// make paged and eager loading list different users.
		List<User> users = userDao.getUsers(2);
		MoreNode moreNode = new MoreNode(this,UserNode.class,users);
		moreNode.property();
	}
	
	/**
	 *  根据用户不同类型，加载不同的菜单 
	 */
	public IAction[] getSingleActions()
	{
		// Called once up front because every menu built below includes the export submenu.
		checkScriptActions();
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
		
		// Null for a user type outside 0 to 3.
		return actions;
	}
	
	/**
	 * 数据库管理员安全策略用户父节点下菜单
	 * @return IAction[]
	 */
	private IAction[] getSingleActionsForDba()
	{
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}
	
	/**
	 * 审计管理员安全策略用户父节点下菜单
	 * @return IAction[]
	 */
	private IAction[] getSingleActionsForAudit()
	{
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction,refreshAction };
	}

	/**
	 * 策略管理员安全策略用户父节点下菜单
	 * @return IAction[]
	 */
	private IAction[] getSingleActionsForPolicy()
	{	
		// Uses a new SeparatorAction instance in the second separator slot instead of the shared
		// separatorAction.
		return new IAction[] { new UserCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), new SeparatorAction(), refreshAction };
	}
	
	/**
	 * 数据库拥有者安全策略用户父节点下菜单
	 * @return IAction[]
	 */
	private IAction[] getSingleActionsForDbo()
	{
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}
}
