/*
 * Tree node for one external function, reusing FunctionNode and overriding its icon, property
 * dialog, diagram type and DBA menu. The icon comes from the function's extension type. The DBA
 * menu depends on whether the underlying Procedure reports type 1.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ProcedurePropertyDialog;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.DuplicateAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalFunctionCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalFunctionModifyAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class ExternalFunctionNode extends FunctionNode {

	public ExternalFunctionNode(ITreeNode parent, ExternalFunction nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getCollapseImage() {
		// Maps TYPE_C, TYPE_JAVA and TYPE_CS each to its own icon; any other value falls back to
		// the generic external-function icon.
		switch (((ExternalFunction) nodeObject).getExtType()) {
		case ExternalFunction.TYPE_C:
			return Images.FUNCTION_EXTERNAL_C;
		case ExternalFunction.TYPE_JAVA:
			return Images.FUNCTION_EXTERNAL_JAVA;
		case ExternalFunction.TYPE_CS:
			return Images.FUNCTION_EXTERNAL_CS;
		default:
			return Images.FUNCTION_EXTERNAL;
		}
	}

	public void property() {
		ProcedurePropertyDialog dialog = new ProcedurePropertyDialog(
				(ExternalFunction) nodeObject);
		dialog.open();
	}

	public DiagramNodeType getType() {
		return DiagramNodeType.EXTERNAL_FUNCTION;
	}

	protected IAction[] getSingleActionsForDba() {
		checkScriptActions();
		Procedure procedure = (Procedure) this.getNodeObject();
		// Type 1 gets a reduced menu of export, duplicate, refresh and properties, with no create,
		// modify, privilege, depend, ERD or drop entries.
		if (procedure.getType() == 1) {
			return new IAction[] { exportScriptMenuAction,
					separatorAction, new DuplicateAction(this),
					separatorAction, refreshAction, propertyAction };
		}
		// When ERD is disabled a separator fills the ERD slot, so the array has the same length
		// either way.
		return new IAction[] { new ExternalFunctionCreateAction(getParent()),
				new ExternalFunctionModifyAction(this),
				exportScriptMenuAction, separatorAction,
				new PrivilegeManagerAction(this), separatorAction,
				dependAction,
				Globals.ENABLE_ERD ? erdAction : separatorAction,
				separatorAction, new DuplicateAction(this), separatorAction,
				dropAction, separatorAction, refreshAction, propertyAction };
	}

}
