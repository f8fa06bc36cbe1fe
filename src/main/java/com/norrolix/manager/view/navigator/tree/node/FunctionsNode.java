/*
 * Lists a schema's functions. Both load paths first add a SystemFunctionsNode built from a fresh
 * SystemFunctions model that shares this schema. They then fetch procedures through IProcedureDao
 * with the fixed arguments true and 2. The full load wraps each result in a FunctionNode, while
 * the paged load hands the list to a MoreNode. The export menu uses a select script instead of a
 * call script, as FunctionNode does.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Functions;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SystemFunctions;

import java.util.List;

public class FunctionsNode extends ProceduresNode implements ERDFolderNode {

	public FunctionsNode(ITreeNode parent, Functions nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.functions.function");
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.addAction(exportSelectScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		Functions functions = (Functions) nodeObject;
		Schema schema = functions.getSchema();
		// A new SystemFunctions model is built on every load, so no state carries over between
		// reloads.
		SystemFunctions systemFunctions = new SystemFunctions();
		systemFunctions.setSchema(functions.getSchema());
		addChild(new SystemFunctionsNode(this, systemFunctions));

		IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
		// Each result is cast to Function, so for these arguments the DAO must return Function
		// instances or the cast throws ClassCastException.
		List<Procedure> procedureList = procedureDao.getProcedures(schema, true, 2);
		for (Procedure procedure : procedureList) {
			addChild(new FunctionNode(this, (Function) procedure));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		Functions functions = (Functions) nodeObject;
		Schema schema = functions.getSchema();
		SystemFunctions systemFunctions = new SystemFunctions();
		systemFunctions.setSchema(functions.getSchema());
		// The system-functions child is still added directly in paged mode; only the function list
		// goes through the MoreNode.
		addChild(new SystemFunctionsNode(this, systemFunctions));

		IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
		List<Procedure> procedureList = procedureDao.getProcedures(schema, true, 2);
		// No FunctionNode is built here. The list and FunctionNode.class go to a MoreNode, and its
		// property() is called at once.
		MoreNode moreNode = new MoreNode(this, FunctionNode.class, procedureList);
		moreNode.property();
	}

}
