/*
 * Lists every huge tablespace returned by ITableSpaceDao.getHugeTableSpaces(), which takes no
 * filter argument. The full load wraps each tablespace in a HugeTableSpaceNode, while the paged
 * load passes the list and that node class to a MoreNode. The menu offers creation, filtering and
 * refresh, with creation disabled when the session is mounted.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpaces;
import com.norrolix.manager.view.navigator.tree.action.HugeTableSpaceCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class HugeTableSpacesNode extends FilterableTreeNode {

	public HugeTableSpacesNode(ITreeNode parent, HugeTableSpaces nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.huge_table_spaces.huge_tablespace");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// The whole list is fetched again on each load and is not cached on this node.
		List<HugeTableSpace> tsList = tsDao.getHugeTableSpaces();
		for (HugeTableSpace ts : tsList) {
			addChild(new HugeTableSpaceNode(this, ts));
		}
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<HugeTableSpace> tsList = tsDao.getHugeTableSpaces();
		// Paged mode builds no tablespace node here; the MoreNode gets the list and the node
		// class, and its property() runs immediately.
		MoreNode moreNode = new MoreNode(this, HugeTableSpaceNode.class, tsList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// A new action is built per call, so the mounted check disables it only for this menu and
		// nothing carries over to later menus.
		HugeTableSpaceCreateAction createAction = new HugeTableSpaceCreateAction(this);
		if (getSession().isMount()) {
			createAction.setEnabled(false);
		}
		return new IAction[] { createAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

}
