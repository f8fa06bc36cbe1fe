/*
 * Builds the navigator folder of audit users from a single IUserDao query with user type 1. The
 * users become UserNode children either directly or as one whole list handed to a MoreNode for
 * paging. The context menu depends on the logged-in user's type, and only an audit user gets the
 * user-create entry. The export-script submenu is trimmed after the parent class builds it.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.AuditUsers;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class AuditUsersNode extends FilterableTreeNode {

	public AuditUsersNode(ITreeNode parentNode, AuditUsers object) {
		super(parentNode, object);
	}

	@Override
	public String getText() {
		return Property.USER_TYPE_NAME_AUDIT;
	}

	@Override
	protected void initExportScriptActions() {
		// The parent must fill the export submenu first, because the removals below only strip
		// entries it already added; any other entries it built stay in the menu.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		// 1: audit users
		List<User> userList = userDao.getUsers(1);
		for (User user : userList) {
			addChild(new UserNode(this, user));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		List<User> userList = userDao.getUsers(1);
		// The full list is fetched up front, and MoreNode receives the list and UserNode.class
		// instead of this node adding children itself; property() is called on it right away.
		MoreNode moreNode = new MoreNode(this, UserNode.class, userList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		IAction[] actions = null;
		// User types 0 to 3 each map to a menu, and any other value leaves actions null, so
		// callers get null rather than an empty array.
		switch (getUserType()) {
		case 3 :
			actions = getSingleActionsForDbo();
			break;
		case 0 :
			actions = getSingleActionsForDba();
			break;
		case 1 :
			actions = getSingleActionsForAudit();
			break;
		case 2 :
			actions = getSingleActionsForPolicy();
			break;
		default :
			break;
		}

		return actions;

	}

	private IAction[] getSingleActionsForDba() {
		return new IAction[]{exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction};
	}

	private IAction[] getSingleActionsForAudit() {
		// These are the same entries as the other three menus, with a new UserCreateAction bound
		// to this node placed first.
		return new IAction[]{new UserCreateAction(this), exportScriptMenuAction,
				separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction};
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[]{exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction};
	}

	private IAction[] getSingleActionsForDbo() {
		return new IAction[]{exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction};
	}

}
