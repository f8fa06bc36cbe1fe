/*
 * Lists every user group that IUserGroupDao returns, one UserGroupNode each, under a localized
 * folder label. No schema is involved. Both loaders fetch the full list; the paged loader passes
 * it to a MoreNode instead of adding children. The export submenu is trimmed as for a single
 * group, and getUserType() picks the context menu, with types 0 and 3 sharing the list that can
 * create groups.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserGroupDao;
import com.norrolix.manager.model.UserGroup;
import com.norrolix.manager.model.UserGroups;
import com.norrolix.manager.view.navigator.tree.action.UserGroupCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class UserGroupsNode extends FilterableTreeNode {

	public UserGroupsNode(ITreeNode parent, UserGroups nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.node.user_groups_node.user_group");
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// These removals act on the submenu built by the super call just above, so super must stay
		// first.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	protected void doLoadChildren() {
		IUserGroupDao ound = DaoFactory
				.getDao(IUserGroupDao.class);
		// getUserGroups takes no argument; an empty list leaves the folder without children.
		List<UserGroup> OUNs = ound.getUserGroups();
	
		for (UserGroup OUN : OUNs) {
			addChild(new UserGroupNode(this, OUN));
		}
	}

	protected void doLoadChildrenPaged() {
		
		IUserGroupDao ound = DaoFactory
				.getDao(IUserGroupDao.class);
		List<UserGroup> OUNs = ound.getUserGroups();
		// Nothing is added through addChild here: the whole list and UserGroupNode.class go to a
		// MoreNode, whose property() is called straight away.
		MoreNode moreNode = new MoreNode(this, UserGroupNode.class, OUNs);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// Types outside 0 to 3 reach default, and the method returns null.
		switch (getUserType()) {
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
		default:
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// checkScriptActions() is called only on this path, which types 0 and 3 both take.
		checkScriptActions();
		return new IAction[] { new UserGroupCreateAction(this),
				exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// Like the Dba list but without create; the second separator is a fresh SeparatorAction
		// instance instead of the shared separatorAction.
		return new IAction[] { exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				new SeparatorAction(), refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				new SeparatorAction(), refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

}
