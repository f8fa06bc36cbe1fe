/*
 * Represents one database sequence in the navigator tree, supplying its image, diagram type,
 * schema name, a property dialog and its context-menu actions. Which actions appear depends on
 * getUserType(): types 0 and 3 share the full set, type 2 gets only refresh and properties, and
 * any other type gets none. The export submenu built by the parent class is trimmed for sequences.
 * Only user type 2 sees a child, a single ObjectPolicysNode keyed by the sequence's numeric id.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SequencePropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.DuplicateAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.SequenceCreateAction;
import com.norrolix.manager.view.navigator.tree.action.SequenceModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class SequenceNode extends ScriptableNode implements IDiagramNode {

	public SequenceNode(ITreeNode parentNode, Sequence nodeObject) {
		super(parentNode, nodeObject);
	}

	/**
	 * The parent builds the full export submenu first; this then removes the alter, insert,
	 * update, delete and call entries so that only the remaining export kinds are offered for a
	 * sequence.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);		
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	@Override
	public boolean hasChildren() {
		// only the security officer sees the policy child
		if(getUserType()==2){
			return true;
		}
		return false;
	}

	@Override
	protected void doLoadChildren() {
		Sequence sequence = (Sequence) nodeObject;
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		// The id is held as a string and parsed here, so a non-numeric id makes Long.parseLong
		// throw NumberFormatException and no policy child is added.
		objectPolicys.setObjID(Long.parseLong(sequence.getId()));
		objectPolicys.setObjType("SEQUENCE");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	@Override
	public String getCollapseImage() {
		return Images.SEQUENCE;
	}

	public void property() {
		// The context session is set before the dialog is created and opened.
		setContextSession();
		SequencePropertyDialog dialog = new SequencePropertyDialog(
				(Sequence) getNodeObject());
		dialog.open();
	}

	@Override
	public IAction[] getSingleActions() {
		// Starts as null, so type 1 (whose helper returns null) and any type not listed in the
		// switch end up with no single-selection actions.
		IAction[] actions = null;
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		// checkScriptActions runs before exportScriptMenuAction is put into the array; separators
		// split the menu into create/modify/export, dependencies and ERD, privileges, duplicate,
		// drop, and refresh/properties.
		checkScriptActions();
		IAction[] actions = new IAction[] {
				new SequenceCreateAction(getParent()),
				new SequenceModifyAction(this), exportScriptMenuAction,
				separatorAction, new DependObjectAction(this),
				ERDAction.createErdAction(this), separatorAction,
				new PrivilegeManagerAction(this), separatorAction,
				new DuplicateAction(this), separatorAction, dropAction,
				separatorAction, refreshAction, propertyAction };
		return actions;
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.SEQUENCE;
	}

	public String getSchemaName() {
		return ((Sequence) nodeObject).getSchema().getName();
	}

	private IAction[] getSingleActionsForAudit() {
		// 审计员
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		// 安全员
		return new IAction[] { refreshAction, propertyAction };
	}

	/**
	 * Type 3 gets exactly the same actions as type 0 by delegating.
	 */
	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

	@Override
	public IAction[] getMultiActions() {
		// Only types 0 and 3 get multi-selection actions (export, drop, ERD); every other type
		// gets an empty array, whereas getSingleActions can return null.
		checkScriptActions();
		switch (getUserType()) {
		case 0:
		case 3:
			return new IAction[] { exportScriptMenuAction, separatorAction,
					dropAction, ERDAction.createErdAction(this) };
		default:
			return new IAction[0];
		}
	}
}
