/*
 * Navigator folder node that lists user records fetched from the user DAO with type code 3,
 * wrapping each one in a UserNode. Loading either adds the children at once or, on the paged path,
 * passes the whole list to a MoreNode. The context menu is chosen by the current user type, and
 * the export-script submenu is cut down right after the superclass creates it.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.OperateUsers;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class OperateUsersNode extends FilterableTreeNode {
	public OperateUsersNode(final ITreeNode parent, final OperateUsers nodeObject) {
		super(parent, nodeObject);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.norrolix.common.tree.impl.AbstractTreeNode#getText()
	 */
	@Override
	public String getText() {
		// The label is the fixed Property constant rather than a Messages lookup.
		return Property.USER_TYPE_NAME_DBO;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.ScriptableNode#initExportScriptActions()
	 */
	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first, because the removeAction calls below work on
		// entries the superclass adds to exportScriptMenuAction.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildren()
	 */
	@Override
	protected void doLoadChildren() {
		// No user list is held on the node; each load runs the DAO query again, and an empty
		// result leaves the folder without children.
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		final List<User> users = userDao.getUsers(3);
		for (User user : users) {
			addChild(new UserNode(this, user));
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
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);
		final List<User> users = userDao.getUsers(3);
		// This path adds no child directly; the list and UserNode.class go to the MoreNode, and
		// property() is called on it at once.
		MoreNode moreNode = new MoreNode(this, UserNode.class, users);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// This is called ahead of the switch because each of the four lists includes
		// exportScriptMenuAction.
		checkScriptActions();

		IAction[] actions = null;
		// For a user type outside 0 to 3, the empty default leaves actions null, so callers get
		// null rather than an empty array.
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
		}

		return actions;
	}

	/**
	 * The lists for cases 0, 1 and 2 are the same; only the case 3 list, getSingleActionsForDbo,
	 * puts UserCreateAction in front. This is the reverse of NormalUsersNode, where only case 0
	 * does.
	 */
	private IAction[] getSingleActionsForDba() {
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return new IAction[] { new UserCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}
}
