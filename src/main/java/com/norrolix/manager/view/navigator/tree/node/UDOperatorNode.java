/*
 * Represents one user-defined operator in the navigator tree, with children that depend on the
 * user type. DBA and DBO see a folder of the operator's overrides, the security officer sees its
 * object policies, and the auditor sees nothing. Drop is offered only when at least one override
 * has type 2. This is checked once against the tree's override nodes for the script submenu, and
 * once against the model's override list for the drop action. The export submenu and drop action
 * are inherited fields shared between the single- and multi-selection menus.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UDOperatorPropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.manager.model.UDOperatorOverrides;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.UDOperatorCreateAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class UDOperatorNode extends ScriptableNode implements IDiagramNode {

	public UDOperatorNode(ITreeNode parent, UDOperator nodeObject) {
		super(parent, nodeObject);
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();

		// drop script only makes sense if at least one override is droppable (type 2)
		boolean allSystem = true;
		// Only the DBA and DBO layouts put the overrides folder first; the auditor's operator has no
		// children and the security officer's lists its policies, so neither has overrides here.
		ITreeNode[] nodes = getChildren();
		ITreeNode[] overrides = nodes.length > 0 && nodes[0] instanceof UDOperatorOverridesNode ? nodes[0].getChildren() : new ITreeNode[0];
		// Example: overrides of types 1 and 2 keep the drop script; types 1 and 1, or no overrides
		// at all, leave allSystem true and remove it.
		for (ITreeNode child : overrides) {
			UDOperatorOverride override = (UDOperatorOverride) ((UDOperatorOverrideNode) child).getNodeObject();
			if (override.getType() == 2) {
				allSystem = false;
				break;
			}
		}

		if (allSystem)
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
		boolean ret = true;
		// user types: 0 DBA, 1 auditor, 2 security officer, 3 DBO
		switch (getUserType()) {
		case 0:
			ret = true;
			break;
		case 1:
			ret = false;
			break;
		case 2:
			ret = true;
			break;
		case 3:
			ret = true;
			break;
		}

		// Only the auditor gets false; any unknown user type keeps the initial true.
		return ret;
	}

	protected void doLoadChildren() {
		switch (getUserType()) {
		case 0:
			loadChildForDba();
			break;
		case 1:
			loadChildForAudit();
			break;
		case 2:
			loadChildForPolicy();
			break;
		case 3:
			loadChildForDbo();
			break;
		}
	}

	private void loadChildForDba() {
		// The overrides folder gets an empty UDOperatorOverrides model, because that folder reads
		// the operator from this node's model when it loads.
		addChild(new UDOperatorOverridesNode(this, new UDOperatorOverrides()));
	}

	private void loadChildForAudit() {
		return;
	}

	protected void loadChildForPolicy() {
		UDOperator udOperator = (UDOperator) nodeObject;

		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		// The operator id is held as a string, so a non-numeric id makes Long.parseLong throw
		// NumberFormatException and no policy node is added.
		objectPolicys.setObjID(Long.parseLong(udOperator.getId()));
		objectPolicys.setObjType("OPERATOR");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	private void loadChildForDbo() {
		loadChildForDba();
	}

	public String getCollapseImage() {
		return Images.UD_OPERATOR;
	}

	public void property() {
		UDOperatorPropertyDialog dialog = new UDOperatorPropertyDialog((UDOperator) getNodeObject());
		dialog.open();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;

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

		UDOperator udOperator = (UDOperator) nodeObject;
		boolean allSystem = true;
		// Reads the model's override list rather than the tree children, so the result does not
		// depend on the state of the overrides folder.
		for (UDOperatorOverride override : udOperator.getUdOperatorOverrideList()) {
			if (override.getType() == 2) {
				allSystem = false;
				break;
			}
		}
		// dropAction is the shared inherited field, so this enabled state stays on it and is what
		// getMultiActions later returns.
		if (allSystem)
			dropAction.setEnabled(false);
		else
			dropAction.setEnabled(true);

		return new IAction[] { new UDOperatorCreateAction(this), exportScriptMenuAction, separatorAction,
				new DependObjectAction(this),ERDAction.createErdAction(this), separatorAction, dropAction,
				separatorAction, refreshAction, propertyAction };
	}

	public DiagramNodeType getType() {
		return DiagramNodeType.UD_OPERATOR;
	}

	public String getSchemaName() {
		// The schema name comes through the operator's schema object, not from a direct field as
		// in TypeNode.
		return ((UDOperator) nodeObject).getSchema().getName();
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
			return new IAction[] { exportScriptMenuAction, separatorAction, dropAction,
					ERDAction.createErdAction(this)};
		default:
			return new IAction[0];
		}
	}
}
