/*
 * Tree node for a single trigger. It picks an icon from the trigger's enabled and valid flags,
 * builds context menus by user type, and for user type 2 shows one policy child. Each menu method
 * reads getUserType on every call and returns a newly built array. The status, dependency and ERD
 * actions are fields that are reused across calls. The export submenu inherited from
 * ScriptableNode is trimmed in initExportScriptActions, which removes the select, insert, update,
 * delete and call script entries and the separator.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TriggerPropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerModifyAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerStatusAction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class TriggerNode extends ScriptableNode implements IDiagramNode {
	public TriggerNode(ITreeNode parent, Trigger nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * Removes entries from the inherited export submenu. The super call has to run first so there
	 * is a populated menu to remove entries from.
	 */
	protected void initExportScriptActions() {
		Trigger trigger = (Trigger) nodeObject;
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(separatorAction);
		// For table and view triggers the owning object is cast to Table. Unless that Table's type
		// is 2, the alter and drop script entries are removed as well, so only create remains.
		if (trigger.getTrigType() == Trigger.TRIG_TYPE_TABLE || trigger.getTrigType() == Trigger.TRIG_TYPE_VIEW) {
			if (((Table) trigger.getTriggerObject()).getType() != 2) {
				exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
				exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
			}
		}
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	@Override
	public boolean hasChildren() {
		// Only user type 2 gets an expand arrow, which matches doLoadChildren adding the policy
		// child.
		if(this.getUserType()==2) {
			return true;
		}
		return false;
	}
	@Override
	protected void doLoadChildren() {
		Trigger trigger = (Trigger) nodeObject;
		// The policy child is keyed by the trigger id with object type TRIGGER and an empty column
		// name, so it applies to the whole trigger rather than to a column.
		ObjectPolicys objectPolicys=new ObjectPolicys();
		objectPolicys.setColName("");
		// Long.parseLong throws NumberFormatException when the trigger id is not a decimal number,
		// so child loading fails for such an id.
		objectPolicys.setObjID(Long.parseLong(trigger.getId()));
		objectPolicys.setObjType("TRIGGER");
		addChild(new ObjectPolicysNode(this,objectPolicys));
	}
	@Override
	public String getCollapseImage() {
		Trigger trigger = (Trigger) nodeObject;
		// Disabled takes precedence over validity. A disabled trigger shows TRIGGER_DISABLED even
		// when it is valid, and an enabled but invalid one shows TRIGGER_INVALID.
		return trigger.isEnable() ? (trigger.isValid() ? Images.TRIGGER : Images.TRIGGER_INVALID)
				: Images.TRIGGER_DISABLED;		
	}

	public void property() {
		new TriggerPropertyDialog((Trigger) nodeObject).open();
	}

	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// A user type outside 0 to 3 matches no case, so the method returns null.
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

	private DependObjectAction dependAction = new DependObjectAction(this);

	private IAction[] getSingleActionsForDba() {
		// checkScriptActions runs before exportScriptMenuAction is placed in the menu.
		checkScriptActions();
		Trigger trigger = (Trigger) nodeObject;
		// Exactly one status action is enabled at a time: an enabled trigger can only be disabled,
		// and a disabled one only enabled.
		triggerEnableAction.setEnabled(!trigger.isEnable());
		triggerDisableAction.setEnabled(trigger.isEnable());
		// The create action is given the parent folder, not this node. When Globals.ENABLE_ERD is
		// off, a separator fills the ERD slot.
		return new IAction[] { new TriggerCreateAction(parent), new TriggerModifyAction(this), exportScriptMenuAction,
				separatorAction, new CompileAction(), dependAction, Globals.ENABLE_ERD ? erdAction : separatorAction,
				separatorAction, triggerEnableAction, triggerDisableAction, separatorAction, new RenameAction(this),
				dropAction, separatorAction, refreshAction, propertyAction };
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { new AuditSettingAction(this), new AuditBrowseAction(this), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { refreshAction, propertyAction };
	}

	/**
	 * User type 3 gets exactly the same menu as type 0.
	 */
	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

	private TriggerStatusAction triggerEnableAction = new TriggerStatusAction(this, true);

	private TriggerStatusAction triggerDisableAction = new TriggerStatusAction(this, false);

	/**
	 * Only user types 0 and 3 get a multi-selection menu. Every other type gets an empty array
	 * rather than null. Here the ERD action is included without checking Globals.ENABLE_ERD.
	 */
	public IAction[] getMultiActions() {
		checkScriptActions();
		switch (getUserType()) {
		case 0:
		case 3:
			return new IAction[] { exportScriptMenuAction, separatorAction, new CompileAction(), separatorAction,
					dropAction, erdAction };
		}
		return new IAction[] {};
	}

	protected final Action erdAction = ERDAction.createErdAction(this);

	public DiagramNodeType getType() {
		return DiagramNodeType.TRIGGER;
	}
	@Override
	public String getSchemaName() {
		return ((Trigger)nodeObject).getSchemaName();
	}
}
