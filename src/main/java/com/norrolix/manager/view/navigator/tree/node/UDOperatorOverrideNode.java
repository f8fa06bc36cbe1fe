/*
 * Represents a single override of a user-defined operator as a leaf, labelled with its id and
 * argument types. Its type code decides what can be removed: type 1 loses the drop-script entry,
 * and only type 2 enables the drop action. DBA and DBO get create, export, drop, refresh and
 * properties; the auditor and security officer get only refresh and properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UDOperatorOverridePropertyDialog;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.manager.view.navigator.tree.action.DropAction;
import com.norrolix.manager.view.navigator.tree.action.UDOperatorCreateAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class UDOperatorOverrideNode extends ScriptableNode {

	public UDOperatorOverrideNode(ITreeNode parent, UDOperatorOverride nodeObject) {
		super(parent, nodeObject);
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();

		UDOperatorOverride upOperatorOverride = (UDOperatorOverride) nodeObject;
		// type 1 overrides cannot be dropped
		if (upOperatorOverride.getType() == 1)
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);

		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.UD_OPERATOR;
	}

	public String getText() {
		UDOperatorOverride upOperatorOverride = (UDOperatorOverride) nodeObject;
		// For example, id 7 with argument types INTEGER and INTEGER yields 7[INTEGER, INTEGER].
		return new StringBuilder().append(upOperatorOverride.getId()).append("[")
				.append(upOperatorOverride.getLeftArgType()).append(", ").append(upOperatorOverride.getRightArgType())
				.append("]").toString();
	}

	public void property() {
		UDOperatorOverridePropertyDialog dialog = new UDOperatorOverridePropertyDialog(
				(UDOperatorOverride) getNodeObject());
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

		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();

		UDOperatorOverride udOperator = (UDOperatorOverride) nodeObject;

		// Each call replaces the inherited dropAction field with a fresh DropAction for this node.
		// The instance getMultiActions returns is therefore the latest one built here, or the
		// inherited one if this menu was never built.
		dropAction = new DropAction(this) {
			@Override
			public void run() {
				super.run();
			}
		};
		// Disabled for type 1 and for any code other than 2.
		dropAction.setEnabled(udOperator.getType() == 2);

		return new IAction[] { new UDOperatorCreateAction(this), exportScriptMenuAction, separatorAction,
				separatorAction, dropAction, separatorAction, refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { refreshAction, propertyAction };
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
			return new IAction[] { exportScriptMenuAction, separatorAction, dropAction };
		default:
			return new IAction[0];
		}
	}
}
