/*
 * Represents one database type as a leaf in the navigator tree. It shows a normal or invalid icon
 * based on the model's validity flag and opens a property dialog on request. Context menus depend
 * on the session's user type: DBA and DBO share one full list, the security officer gets refresh
 * and properties, and the auditor gets none. The inherited export-script submenu is trimmed in
 * initExportScriptActions, so menus built from it omit the removed script kinds.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TypePropertyDialog;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.TypeCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TypeModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TypeNode extends ScriptableNode implements IDiagramNode {

	public TypeNode(ITreeNode parent, Type type) {
		super(parent, type);
	}

	/**
	 * Removes the alter, select, insert, update and delete script entries from the submenu the
	 * superclass built. The super call must come first, or there is nothing to remove yet.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();

		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		Type type = (Type) nodeObject;
		if (type.isValid())
			return Images.TYPE;
		return Images.TYPE_INVALID;
	}

	/**
	 * Types never expand because hasChildren is false, so the expanded icon just mirrors the
	 * collapsed one.
	 */
	public String getExpandImage() {
		return getCollapseImage();
	}

	public void property() {
		TypePropertyDialog dialog = new TypePropertyDialog((Type) nodeObject);
		dialog.open();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;

		// user types: 0 DBA, 1 auditor, 2 security officer, 3 DBO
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
		}

		// Any user type outside 0 to 3 leaves actions null, the same result the auditor gets.
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// checkScriptActions runs before the array is built, because the array includes the
		// inherited exportScriptMenuAction and dropAction fields.
		checkScriptActions();

		return new IAction[] { new TypeCreateAction(getParent()), new TypeModifyAction(this), exportScriptMenuAction,
				separatorAction, new CompileAction(), new DependObjectAction(this), ERDAction.createErdAction(this),
				separatorAction, new PrivilegeManagerAction(this), separatorAction, dropAction, separatorAction,
				refreshAction, propertyAction };
	}

	public DiagramNodeType getType() {
		return DiagramNodeType.TYPE;
	}

	public String getSchemaName() {
		return ((Type) nodeObject).getSchemaName();
	}

	private IAction[] getSingleActionsForAudit() {
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

	public IAction[] getMultiActions() {
		checkScriptActions();

		switch (getUserType()) {
		case 0:
		case 3:
			return new IAction[] { exportScriptMenuAction, separatorAction, new CompileAction(), separatorAction,
					dropAction, ERDAction.createErdAction(this)

			};
		// Unlike getSingleActions, roles without multi-selection actions get an empty array rather
		// than null.
		default:
			return new IAction[0];
		}
	}

	protected boolean isSupportExportMultiFile() {
		return true;
	}
}
