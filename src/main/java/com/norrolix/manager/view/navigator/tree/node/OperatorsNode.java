/*
 * Filterable folder node that loads every operator from the agent DAO and shows each one as an
 * OperatorNode. The operators are either added directly or, on the paged path, handed over in one
 * list to a MoreNode. Its context menu is fixed and offers operator creation, filter settings,
 * filter removal and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Operators;
import com.norrolix.manager.view.navigator.tree.action.OperatorCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 操作员集
 * 
 */
public class OperatorsNode extends FilterableTreeNode {
	public OperatorsNode(final ITreeNode parent, final Operators nodeObject) {
		super(parent, nodeObject);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.norrolix.common.tree.impl.AbstractTreeNode#getText()
	 */
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.operators.operator");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildren()
	 */
	@Override
	protected void doLoadChildren() {
		IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
		// Both load paths pass the same arguments, null and false, so the direct and paged paths
		// work on the same list.
		final List<Operator> optList = agentDao.getOperators(null, false);
		for (Operator opt : optList) {
			addChild(new OperatorNode(this, opt));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildrenPaged()
	 */
	@Override
	protected void doLoadChildrenPaged() {
		IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
		final List<Operator> optList = agentDao.getOperators(null, false);
		// The full list and OperatorNode.class go to the MoreNode, and property() is called on it;
		// no child is added here.
		MoreNode moreNode = new MoreNode(this, OperatorNode.class, optList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// Unlike the user folders, this method has no getUserType switch and no checkScriptActions
		// call. Every user type gets this same list, which has no export entry.
		return new IAction[] {
				new OperatorCreateAction(this), 
				separatorAction, 
				getFilterSettingAction(), 
				getFilterRemoveAction(), 
				separatorAction,
				refreshAction };
	}
}
