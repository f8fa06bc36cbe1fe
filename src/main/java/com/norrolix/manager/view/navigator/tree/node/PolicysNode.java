/*
 * Lists all security policies as PolicyNode children, with filtering inherited from
 * FilterableTreeNode. The DAO query takes no arguments, so the list does not depend on a parent
 * object. The paged loader runs the same query and passes the result to a MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Policys;
import com.norrolix.manager.view.navigator.tree.action.PolicyCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 数据库服务器下安全策略节点列表
 */
public class PolicysNode extends FilterableTreeNode {

	public PolicysNode(ITreeNode parent, Policys nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.policys.policy");
	}

	@Override
	protected void doLoadChildren() {
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// An empty result leaves the node without children.
		List<Policy> list = policyDao.getPolicys();
		for (Policy policy : list) {
			addChild(new PolicyNode(this,policy));
		}
	}
	
	@Override
	protected void doLoadChildrenPaged()
	{
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		List<Policy> list = policyDao.getPolicys();
		MoreNode moreNode = new MoreNode(this,PolicyNode.class,list);
        moreNode.property();
	}
	
	/**
	 * 在单个节点被选中时，显示的菜单列表
	 */
	public IAction[] getSingleActions() {
		// Every user type gets the same menu, and the create action receives this list node.
		return new IAction[] { new PolicyCreateAction(this), separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}


}
