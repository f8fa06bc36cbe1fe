/*
 * Lists the groups of the policy held by the Groups model, fetched through IPolicyDao. The full
 * load adds a GroupNode for each group, while the paged load passes the list and GroupNode.class
 * to a MoreNode and calls its property(). The menu offers group creation on this container, the
 * filter actions and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Groups;
import com.norrolix.manager.view.navigator.tree.action.GroupCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class GroupsNode extends FilterableTreeNode {

	public GroupsNode(ITreeNode parent, Groups nodeObject) {
		super(parent, nodeObject);
	}
	
	public String getText() {
		return Messages.getMessage("manager.model.groups.group");
	}

	@Override
	protected void doLoadChildren() {
		Groups groups = (Groups) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// The DAO is queried on every load; an empty list leaves the container with no children.
		List<Group> groupList = policyDao.getGroups(groups.getPolicy());
		for (Group group : groupList) {
			addChild(new GroupNode(this, group));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		Groups groups = (Groups) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		List<Group> groupList = policyDao.getGroups(groups.getPolicy());
		// Paged mode builds no GroupNode here; the MoreNode receives the list and the node class.
		MoreNode moreNode = new MoreNode(this, GroupNode.class, groupList);
		moreNode.property();
	}
	
	@Override
	public IAction[] getSingleActions() {
		// The create action receives this container node, and GroupNode passes itself to the same
		// action class.
		return new IAction[] { new GroupCreateAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

}
