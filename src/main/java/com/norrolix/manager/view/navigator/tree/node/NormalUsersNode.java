/*
 * Navigator folder node that lists user records as UserNode children and offers a context menu
 * that depends on the current user type. Children come from the user DAO queried with type code 0,
 * and are either added directly or, on the paged path, handed over as one list to a MoreNode. The
 * export-script submenu inherited from the scriptable base is trimmed right after the superclass
 * builds it, so only the entries not removed here remain.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.NormalUsers;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.action.UserCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class NormalUsersNode extends FilterableTreeNode {
	public NormalUsersNode(final ITreeNode parent, final NormalUsers nodeObject) {
		super(parent, nodeObject);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.norrolix.common.tree.impl.AbstractTreeNode#getText()
	 */
	@Override
	public String getText() {
		// The label is the fixed Property constant rather than a Messages lookup, so it is not
		// localized the way OperatorsNode's label is.
		return Property.USER_TYPE_NAME_DBA;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.ScriptableNode#initExportScriptActions()
	 */
	@Override
	protected void initExportScriptActions() {
		// The superclass call must come first, because the removeAction calls below act on the
		// entries it adds to exportScriptMenuAction.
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
		// No user list is kept on the node; each load queries the DAO again.
		IUserDao userDao = DaoFactory.getDao(IUserDao.class);

		// An empty result leaves the folder with no children, and no placeholder node is added.
		final List<User> users = userDao.getUsers(0);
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
		final List<User> users = userDao.getUsers(0);
		// The whole list goes to the MoreNode together with UserNode.class, and property() is
		// called on it at once; this method adds no child itself.
		MoreNode moreNode = new MoreNode(this, UserNode.class, users);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// This runs before any branch below, because every list built here contains
		// exportScriptMenuAction.
		checkScriptActions();
		IAction[] actions = null;
		// Cases 0 to 3 each pick one helper list; any other value falls to the empty default, and
		// the method returns null.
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
	 * Only this list, for case 0, starts with UserCreateAction; the other three lists are
	 * identical and hold export, filter setting, filter removal and refresh, split by separators.
	 */
	private IAction[] getSingleActionsForDba() {
		return new IAction[] {
				new UserCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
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
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}
}
