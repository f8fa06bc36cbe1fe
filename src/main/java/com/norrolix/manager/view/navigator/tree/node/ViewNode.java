/*
 * Builds the navigator node of one view, driven by the user type code that getUserType returns.
 * doLoadChildren and getSingleActions both switch on that code: codes 0 and 3 share the DBA
 * children and menu, 1 gets the audit set, 2 the policy set, and other codes get no children and a
 * null menu. The icon comes from the view's validity and updatability, the property action opens
 * the table property dialog on the view, and the diagram methods report it as a VIEW node in its
 * own schema.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerStatusMenuAction;
import com.norrolix.manager.view.navigator.tree.action.ViewCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ViewModifyAction;
import com.norrolix.manager.view.navigator.tree.node.trigger.ViewTriggersNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * Tree node for one view; its children and menus depend on the user type code.
 */
public class ViewNode extends ScriptableNode implements IDiagramNode {

	public ViewNode(ITreeNode parent, View nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * A view has no call script; the other kinds stay.
	 */
	@Override
	protected void initExportScriptActions() {
		// Super runs first so the export menu and its entries exist before the call-script entry
		// is taken out of it.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		// Type codes 0 to 3 pick which child folders appear; any other code adds none.
		switch (getUserType()) {
		case 0:
		case 3:
			loadChildForDba();
			break;
		case 1:
			loadChildForAudit();
			break;
		case 2:
			loadChildForPolicy();
			break;
		default:
			break;
		}
	}

	/**
	 * Each call makes a new Columns object bound to this view as its table, so every loading pass
	 * gets a fresh columns folder.
	 */
	private ColumnsNode newColumnsNode() {
		Columns columns = new Columns();
		columns.setTable((View) nodeObject);
		return new ColumnsNode(this, columns);
	}

	protected void loadChildForDba() {
		addChild(newColumnsNode());
		// The triggers folder appears only when the trigger display preference equals
		// Triggers.DISPLAY_OBJECT; with any other setting a DBA or DBO sees only the columns
		// folder.
		if (ManagerPreference.getTriggerDiaplayType() == Triggers.DISPLAY_OBJECT) {
			addChild(new ViewTriggersNode(this, (View) nodeObject));
		}
	}

	protected void loadChildForAudit() {
		addChild(newColumnsNode());
	}

	protected void loadChildForPolicy() {
		View view = (View) nodeObject;
		addChild(newColumnsNode());
		// The policy folder is keyed by the view's id, the object type VIEW and an empty column
		// name.
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		// The view id is stored as text and parsed here; a non-numeric id makes Long.parseLong
		// throw NumberFormatException after the columns folder has already been added.
		objectPolicys.setObjID(Long.parseLong(view.getId()));
		objectPolicys.setObjType("VIEW");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	@Override
	public String getCollapseImage() {
		View view = (View) nodeObject;
		// Validity is checked before updatability. For example, an invalid updatable view shows
		// VIEW_INVALID, while a valid updatable one shows VIEW_UPDATABLE.
		if (!view.isValid()) {
			return Images.VIEW_INVALID;
		}
		return view.isUpdatable() ? Images.VIEW_UPDATABLE : Images.VIEW;
	}

	@Override
	public String getExpandImage() {
		// Expanded and collapsed states share the same icon.
		return getCollapseImage();
	}

	@Override
	public void property() {
		new TablePropertyDialog((View) nodeObject).open();
	}

	@Override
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
		// A code outside 0 to 3 leaves actions null, so the caller receives no array at all.
		default:
			break;
		}
		return actions;
	}

	protected IAction[] getSingleActionsForDba() {
		// Only this menu, which DBO users also get, calls checkScriptActions, because only it
		// contains exportScriptMenuAction.
		checkScriptActions();
		// New action objects are built on each call, while separators, drop, refresh and property
		// are shared fields reused across calls.
		return new IAction[] { new ViewCreateAction(this), new ViewModifyAction(this), exportScriptMenuAction,
				separatorAction, new TableBrowseAction(this), separatorAction, new TriggerStatusMenuAction(this),
				separatorAction, new CompileAction(), new DependObjectAction(this), ERDAction.createErdAction(this),
				separatorAction, new PrivilegeManagerAction(this), separatorAction, new CommentAction(this),
				separatorAction, dropAction, separatorAction, refreshAction, propertyAction };
	}

	/**
	 * Audit users get audit setting, audit browsing and data browsing, but no create, modify, drop
	 * or export.
	 */
	protected IAction[] getSingleActionsForAudit() {
		return new IAction[] { new AuditSettingAction(this), new AuditBrowseAction(this), separatorAction,
				new TableBrowseAction(this), separatorAction, refreshAction, propertyAction };
	}

	protected IAction[] getSingleActionsForPolicy() {
		return new IAction[] { new TableBrowseAction(this), separatorAction, refreshAction, propertyAction };
	}

	protected IAction[] getSingleActionsForDbo() {
		// Type code 3 gets exactly the DBA menu, built fresh by the same method.
		return getSingleActionsForDba();
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.VIEW;
	}

	@Override
	public String getSchemaName() {
		return ((View) nodeObject).getSchemaName();
	}
}
