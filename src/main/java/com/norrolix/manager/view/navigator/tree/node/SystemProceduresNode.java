/*
 * Tree folder node listing a schema's system procedures as ProcedureNode children. Both loaders
 * query IProcedureDao for the folder's schema with false and 1, the call SystemFunctionsNode makes
 * with true instead of false. doLoadChildren adds a node per result, and doLoadChildrenPaged
 * passes the list to a MoreNode. The context menu is the same for every user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.SystemProcedures;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemProceduresNode extends FilterableTreeNode implements ERDFolderNode {

	public SystemProceduresNode(ITreeNode parent, SystemProcedures nodeObject) {
		super(parent, nodeObject);
	}
	
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.system_procedures.system_procedure");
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
		exportScriptMenuAction.addAction(exportCallScriptMenuAction);
	}
	
	protected void doLoadChildren() {
		IProcedureDao procedureDao=DaoFactory.getDao(IProcedureDao.class);
		List<Procedure> procedureList=procedureDao.getProcedures(((SystemProcedures)nodeObject).getSchema(),false,1);
		for(Procedure procedure:procedureList){
			// No cast is needed here because ProcedureNode takes the Procedure as returned, unlike
			// FunctionNode in the functions folder.
			addChild(new ProcedureNode(this, procedure));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IProcedureDao procedureDao=DaoFactory.getDao(IProcedureDao.class);
		List<Procedure> procedureList=procedureDao.getProcedures(((SystemProcedures)nodeObject).getSchema(),false,1);
		MoreNode moreNode=new MoreNode(this,ProcedureNode.class,procedureList);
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
