/*
 * Tree node for one Domain object that picks its icon, property dialog and context menus by user
 * type. getSingleActions switches on getUserType(): types 0 and 3 share one full menu, type 2 gets
 * only refresh and properties, and type 1 or any other value yields null. getMultiActions offers a
 * short menu for types 0 and 3 and an empty array otherwise. Only user type 2 reports children,
 * and doLoadChildren then adds a single ObjectPolicysNode. The script export submenu is trimmed in
 * initExportScriptActions before any menu uses it.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DomainPropertyDialog;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.DomainCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 域节点
 */
public class DomainNode extends ScriptableNode implements IDiagramNode {

	public DomainNode(ITreeNode parent, Domain nodeObject) {
		super(parent, nodeObject);
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Strips the alter, select, insert, update and delete exports from the submenu the base
		// built, so only the other script kinds are offered for a domain.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	public boolean hasChildren() {
		// 策略时有包定义
		if (getUserType() == 2)
			return true;
		else
			return false;
	}
	
	/**
	 * Lists the domain's object policies; the id must parse as a long.
	 */
	protected void doLoadChildren() {
		Domain obj = (Domain) nodeObject;
		// Builds one policy key from an empty column name, the domain's numeric id and the object
		// type "PACKAGE". A non-numeric id makes parseLong throw NumberFormatException before any
		// child is added.
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		objectPolicys.setObjID(Long.parseLong(obj.getId()));
		objectPolicys.setObjType("PACKAGE");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	public String getCollapseImage() {
		return Images.DOMAIN;
	}

	public String getExpandImage() {
		// The same icon is used whether the node is expanded or collapsed.
		return getCollapseImage();
	}


	public void property() {
		DomainPropertyDialog dialog = new DomainPropertyDialog(
				(Domain) nodeObject);
		dialog.open();
	}

	public IAction[] getSingleActions() {
		// Stays null when the user type matches no case, so callers receive null for type 1 and
		// for unknown types.
		IAction actions[] = null;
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
		// Runs before exportScriptMenuAction is placed in the array; the DBO list reuses this same
		// method, so types 0 and 3 always see an identical menu.
		checkScriptActions();
		return new IAction[] { new DomainCreateAction(this),
				exportScriptMenuAction, separatorAction,
				new DependObjectAction(this),
				ERDAction.createErdAction(this), separatorAction,
				new PrivilegeManagerAction(this),
				separatorAction, dropAction, separatorAction,
				refreshAction, propertyAction };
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
			return new IAction[] { exportScriptMenuAction,
					separatorAction, dropAction,
					ERDAction.createErdAction(this) };
		default:
			// Every other user type gets an empty array, not null.
			return new IAction[0];
		}
	}

	public DiagramNodeType getType() {
		return DiagramNodeType.DOMAIN;
	}

	public String getSchemaName() {
		// The domain must have a schema; a null schema makes this throw NullPointerException.
		return ((Domain) nodeObject).getSchema().getName();
	}
}
