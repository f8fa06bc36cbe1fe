/*
 * Leaf node for one database role. Script export is inherited from ScriptableNode, but
 * initExportScriptActions trims it to the entries left after removing the alter, select, insert,
 * update, delete and call items. The icon and the enable/disable actions follow the role's enabled
 * flag. The context menu is chosen by getUserType(): types 0 and 3 get the full management menu,
 * types 1 and 2 only export, distribute, refresh and property. For multi-selection, only types 0
 * and 3 get export and drop.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.RolePropertyDialog;
import com.norrolix.manager.model.Role;
import com.norrolix.manager.view.navigator.tree.action.RoleCreateAction;
import com.norrolix.manager.view.navigator.tree.action.RoleDistributeAction;
import com.norrolix.manager.view.navigator.tree.action.RoleModifyAction;
import com.norrolix.manager.view.navigator.tree.action.RoleStatusAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 角色
 * 
 */
public class RoleNode extends ScriptableNode {

	/**
	 * Two instances of one status action class, told apart by the boolean given at construction.
	 * They are fields so their enabled state can be reset on every menu request.
	 */
	private RoleStatusAction enableAction;
	private RoleStatusAction disableAction;

	public RoleNode(ITreeNode parent, Role nodeObject) {
		super(parent, nodeObject);
		enableAction = new RoleStatusAction(this, true);
		disableAction = new RoleStatusAction(this, false);
	}

	@Override
	protected void initExportScriptActions() {
		// super must run first because it fills exportScriptMenuAction. The removals below then
		// strip entries from that populated menu.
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
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		Role role = (Role) nodeObject;
		// The icon switches on the enabled flag, so it changes as soon as the model's flag does.
		if (role.isEnable()) {
			return Images.ROLE;
		} else {
			return Images.ROLE_DISABLED;
		}
	}
	
	@Override
	public void property() {
		new RolePropertyDialog((Role) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// 根据权限按菜单
		this.checkScriptActions();
		// Stays null when getUserType() returns anything other than 0 to 3, and that null is
		// returned to the caller.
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

		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		Role role = (Role) nodeObject;
		// Mirror the role state first: an enabled role offers only disable, a disabled one only
		// enable.
		enableAction.setEnabled(!role.isEnable());
		disableAction.setEnabled(role.isEnable());
		// 系统角色不能禁用
		String roleName = role.getName();
		// Checked after the state-based settings so it overrides them. For example, an enabled
		// role named DBA first gets enable off and disable on, then both are forced off.
		if (StringUtil.equals("DBA", roleName)
				|| StringUtil.equals("PUBLIC", roleName)
				|| StringUtil.equals("RESOURCE", roleName)
				|| StringUtil.equals("DB_OBJECT_ADMIN", roleName)
				|| StringUtil.equals("DB_OBJECT_OPER", roleName)
				|| StringUtil.equals("DB_OBJECT_PUBLIC", roleName)) {
			enableAction.setEnabled(false);
			disableAction.setEnabled(false);
		}
		// Create, modify and distribute actions are built fresh per call, while the status actions
		// are the reused fields just configured.
		return new IAction[] { new RoleCreateAction(this),
				new RoleModifyAction(this), exportScriptMenuAction,
				separatorAction, new RoleDistributeAction(this),
				separatorAction, enableAction, disableAction, separatorAction,
				dropAction, separatorAction, refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { exportScriptMenuAction, separatorAction,
				new RoleDistributeAction(this), separatorAction, refreshAction,
				propertyAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { exportScriptMenuAction, separatorAction,
				new RoleDistributeAction(this), separatorAction, refreshAction,
				propertyAction };
	}

	private IAction[] getSingleActionsForDbo() {
		// Type 3 shares the type-0 menu, including the system-role check.
		return getSingleActionsForDba();
	}
	
	@Override
	public IAction[] getMultiActions() {
		// 根据权限按菜单
		this.checkScriptActions();
		// Only types 0 and 3 can act on a multi-selection. Every other type, including unknown
		// values, gets an empty array rather than null.
		switch (this.getUserType()) {
		case 0:
			return new IAction[] { exportScriptMenuAction, separatorAction,  dropAction};
		case 3:
			return new IAction[] { exportScriptMenuAction, separatorAction,  dropAction};
		}

		return new IAction[] {};
	}
}
