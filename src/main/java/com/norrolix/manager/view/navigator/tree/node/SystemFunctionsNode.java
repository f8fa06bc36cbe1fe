/*
 * Tree folder node listing a schema's system functions. Both loaders fetch procedures from
 * IProcedureDao for the folder's schema, passing true and 1. doLoadChildren wraps each result as a
 * FunctionNode, while doLoadChildrenPaged passes the list to a MoreNode. One fixed context menu is
 * returned whatever the user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.SystemFunctions;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemFunctionsNode extends FilterableTreeNode implements ERDFolderNode {
	
	
	public SystemFunctionsNode(ITreeNode parent, SystemFunctions nodeObject) {
		super(parent, nodeObject);
	}
	
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.system_functions.system_function");
	}
	
	@Override
	protected void initExportScriptActions(){
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCreateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
		exportScriptMenuAction.addAction(exportSelectScriptMenuAction);
	}

	protected void doLoadChildren() {
		IProcedureDao procedureDao=DaoFactory.getDao(IProcedureDao.class);
		List<Procedure> procedureList=procedureDao.getProcedures(((SystemFunctions)nodeObject).getSchema(),true,1);
		for(Procedure procedure:procedureList){
			// The cast requires the DAO to return Function instances when the second argument is
			// true; any other Procedure subtype would throw ClassCastException here.
			addChild(new FunctionNode(this, (Function)procedure));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IProcedureDao procedureDao=DaoFactory.getDao(IProcedureDao.class);
		List<Procedure> procedureList=procedureDao.getProcedures(((SystemFunctions)nodeObject).getSchema(),true,1);
		MoreNode moreNode=new MoreNode(this,FunctionNode.class,procedureList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		checkScriptActions();
		return new IAction[]{
				exportScriptMenuAction,
				ERDAction.createErdAction(this),
				separatorAction,
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}

}
