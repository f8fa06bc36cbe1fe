/*
 * Node for one database package that can export scripts, serve as a diagram node and expand into
 * fixed groups of package members. Expanding builds four group nodes (variables, procedures,
 * functions, types) that each hold the same Package, plus a policy group when the user type is 2.
 * The context menus depend on the user type: types 0 and 3 share the full list, type 2 gets
 * refresh and property only, and type 1 gets null. The export-script submenu from the superclass
 * is cut down right after it is built.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PackagePropertyDialog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.SubFunctions;
import com.norrolix.manager.model.SubProcedures;
import com.norrolix.manager.model.SubTypes;
import com.norrolix.manager.model.SubVariables;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.CompileAction;
import com.norrolix.manager.view.navigator.tree.action.DebugMenuAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.PackageCreateAction;
import com.norrolix.manager.view.navigator.tree.action.PackageModifyAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 包
 * 
 */
public class PackageNode extends ScriptableNode implements IDiagramNode {
	public PackageNode(final ITreeNode parent, final Package nodeObject) {
		super(parent, nodeObject);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.ScriptableNode#initExportScriptActions()
	 */
	@Override
	protected void initExportScriptActions() {
		// The superclass call runs first so the removals act on the entries it adds; unlike the
		// user folders, this menu keeps the separator and call-script entries.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#doLoadChildren()
	 */
	@Override
	protected void doLoadChildren() {

		// The children are built from the node object alone, with no DAO query; each group model
		// only records the package, and the groups are added in this order.
		Package pkg = (Package) nodeObject;
		SubVariables subVariables = new SubVariables();
		subVariables.setPackage(pkg);
		addChild(new SubVariablesNode(this, subVariables));
		SubProcedures subProcedures = new SubProcedures();
		subProcedures.setPackage(pkg);
		addChild(new SubProceduresNode(this, subProcedures));
		SubFunctions subFunctions = new SubFunctions();
		subFunctions.setPackage(pkg);
		addChild(new SubFunctionsNode(this, subFunctions));
		SubTypes subTypes = new SubTypes();
		subTypes.setPackage(pkg);
		addChild(new SubTypesNode(this, subTypes));
		// The policy group's object id is parsed from the package id string, so "1024" becomes
		// 1024L. A non-numeric id makes Long.parseLong throw NumberFormatException after the four
		// groups are already added.
		if (getUserType() == 2) {
			ObjectPolicys objectPolicys = new ObjectPolicys();
			objectPolicys.setColName("");
			objectPolicys.setObjID(Long.parseLong(pkg.getId()));
			objectPolicys.setObjType("PACKAGE");
			addChild(new ObjectPolicysNode(this, objectPolicys));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#getCollapseImage()
	 */
	@Override
	public String getCollapseImage() {
		// The icon follows the package's valid flag, so an invalid package shows the invalid
		// variant; getExpandImage reuses this choice.
		Package pkg = (Package) nodeObject;
		if (pkg.isValid()) {
			return Images.PACKAGE;
		} else {
			return Images.PACKAGE_INVALID;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#getExpandImage()
	 */
	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	public void property() {
		new PackagePropertyDialog((Package) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// There is no default branch, so a user type outside 0 to 3 leaves actions null, and case
		// 1 also yields null through getSingleActionsForAudit.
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
		// checkScriptActions is called here rather than in getSingleActions, because only this
		// list, which case 3 also reuses, contains exportScriptMenuAction.
		checkScriptActions();
		// PackageCreateAction receives the parent, which for a node built by
		// PackagesNode.doLoadChildren is that same PackagesNode; the modify, debug, dependency,
		// ERD and privilege actions all receive this node.
		return new IAction[] {
				new PackageCreateAction(getParent()),
				new PackageModifyAction(this),
				exportScriptMenuAction,
				separatorAction,
				new CompileAction(),
				new DebugMenuAction(this),
				new DependObjectAction(this),
				ERDAction.createErdAction(this),
				separatorAction,
				new PrivilegeManagerAction(this),
				separatorAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction
		};
	}

	/* (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.IDiagramNode#getType()
	 */
	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.PACKAGE;
	}

	/* (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.IDiagramNode#getSchemaName() 
	 */
	@Override
	public String getSchemaName() {
		// The schema name is read straight from the Package model for the diagram interface.
		return ((Package) nodeObject).getSchemaName();
	}

	private IAction[] getSingleActionsForAudit() {
		return null;
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] {refreshAction, propertyAction};
	}

	/**
	 * Case 3 reuses the case 0 list, including its checkScriptActions call.
	 */
	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

	@Override
	public IAction[] getMultiActions() {
		// This runs even for user types that end up with the empty array, since it comes before
		// the switch.
		checkScriptActions();
		// Cases 0 and 3 share one multi-selection list by falling through; any other type gets an
		// empty array, not the null that getSingleActions can return.
		switch (getUserType()) {
			case 0:
			case 3:
				return new IAction[] {exportScriptMenuAction, separatorAction, new CompileAction(), separatorAction, dropAction,
									  ERDAction.createErdAction(this)};
			default:
		}
		return new IAction[0];
	}
	
	@Override
	protected boolean isSupportExportMultiFile() {
		// This overrides the superclass hook to return true for package nodes.
		return true;
	}
}
