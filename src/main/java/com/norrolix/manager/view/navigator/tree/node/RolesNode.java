/*
 * Root node of the role branch. Its label comes from the message bundle, and its children are the
 * roles the role DAO returns for the current user type. Its export-script menu is trimmed the same
 * way as in RoleNode. The context menu depends on getUserType(): types 0 and 3 add role creation,
 * types 1 and 2 get only export, filter and refresh, and other values yield null.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IRoleDao;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.model.Roles;
import com.norrolix.manager.view.navigator.tree.action.RoleCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 角色根节点
 * 
 */
public class RolesNode extends FilterableTreeNode {

	public RolesNode(ITreeNode parent, Roles roles) {
		super(parent, roles);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.roles.role");
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Runs after super has filled the export menu, leaving the same reduced set of export
		// entries as each RoleNode.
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
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		// The user type is passed to the DAO, so which roles appear depends on it. Each role
		// becomes a RoleNode parented to this node.
		List<Role> roles = roleDao.getRoles(this.getUserType());
		for (Role r : roles) {
			addChild(new RoleNode(this, r));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IRoleDao roleDao = DaoFactory.getDao(IRoleDao.class);
		List<Role> roles = roleDao.getRoles(this.getUserType());

		// Paged variant: the full list and RoleNode.class go to a MoreNode, whose property() call
		// drives the load. No child is added here directly.
		MoreNode moreNode = new MoreNode(this, RoleNode.class, roles);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;

		switch (this.getUserType()) {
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

		// Null for any user type outside 0 to 3.
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// Only this path, and the type-3 path through it, calls checkScriptActions before building
		// the menu. The type 1 and 2 menus skip it.
		this.checkScriptActions();
		return new IAction[] { new RoleCreateAction(this),
				exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction};
	}

	private IAction[] getSingleActionsForAudit() {
		// A new SeparatorAction is created for the second divider here, instead of reusing the
		// inherited separatorAction.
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
