/*
 * Folder node listing the external functions of one schema, extending FunctionsNode with its own
 * label, loaders and DBA menu. Both loaders call IProcedureDao.getExternalFunctions with the
 * schema name and a null second argument. doLoadChildren adds one node per result, while
 * doLoadChildrenPaged passes the list to a MoreNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.ExternalFunctions;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ExternalFunctionCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ExternalFunctionsNode extends FunctionsNode implements ERDFolderNode {

	public ExternalFunctionsNode(ITreeNode parent, ExternalFunctions nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.external_functions.function_external");
	}

	protected void doLoadChildren() {
		ExternalFunctions functions = (ExternalFunctions) nodeObject;
		Schema schema = functions.getSchema();
		IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
		List<ExternalFunction> list = procedureDao.getExternalFunctions(
				schema.getName(), null);
		// Adds one ExternalFunctionNode per returned function, in the order the DAO returns them.
		for (ExternalFunction func : list) {
			addChild(new ExternalFunctionNode(this, func));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		ExternalFunctions functions = (ExternalFunctions) nodeObject;
		Schema schema = functions.getSchema();
		IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
		List<ExternalFunction> list = procedureDao.getExternalFunctions(
				schema.getName(), null);
		// Repeats the query of doLoadChildren but adds no child itself; the list and the node
		// class go to a MoreNode, whose property() is invoked.
		MoreNode moreNode = new MoreNode(this, ExternalFunctionNode.class, list);
		moreNode.property();
	}

	protected IAction[] getSingleActionsForDba() {
		checkScriptActions();
		// Create targets this folder, whereas the child node's create action is given its parent
		// folder.
		return new IAction[] { new ExternalFunctionCreateAction(this),
				exportScriptMenuAction,
				ERDAction.createErdAction(this), separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
	}

}
