/*
 * Shows one function in the navigator by reusing ProcedureNode. In the export menu it swaps the
 * call script for a select script, and under a system-functions parent it also removes create and
 * drop. The icon follows validity, the policy child is built from the function's id, and the
 * diagram type is FUNCTION.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.tool.resource.image.Images;

public class FunctionNode extends ProcedureNode implements IDiagramNode {

	/**
	 * This constructor accepts any Procedure, but loadChildForPolicy casts nodeObject to Function,
	 * so a non-Function object fails there with ClassCastException.
	 */
	public FunctionNode(ITreeNode parent, Procedure nodeObject) {
		super(parent, nodeObject);
	}

	public FunctionNode(ITreeNode parent, Function nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// Only for nodes whose direct parent is a SystemFunctionsNode; the call-to-select swap
		// below applies to every function.
		if (getParent() instanceof SystemFunctionsNode) {
			exportScriptMenuAction.removeAction(exportCreateScriptMenuAction);
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
			exportScriptMenuAction.removeAction(separatorAction);
		}
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.addAction(exportSelectScriptMenuAction);
	}

	/**
	 * Only the collapsed icon is overridden here, based on Procedure.isValid().
	 */
	public String getCollapseImage() {
		Procedure proc = (Procedure) nodeObject;
		if (proc.isValid()) {
			return Images.FUNCTION;
		} else {
			return Images.FUNCTION_INVALID;
		}
	}

	@Override
	protected void loadChildForPolicy() {
		Function function = (Function) nodeObject;
		ObjectPolicys objectPolicys = new ObjectPolicys();
		objectPolicys.setColName("");
		// Long.parseLong throws NumberFormatException when the function id is not a decimal
		// number.
		objectPolicys.setObjID(Long.parseLong(function.getId()));
		objectPolicys.setObjType("FUNCTION");
		addChild(new ObjectPolicysNode(this, objectPolicys));
	}

	@Override
	public DiagramNodeType getType() {
		return DiagramNodeType.FUNCTION;
	}

}
