/*
 * Tree folder node for the system synonyms of one schema; SynonymsNode creates it with that schema
 * set. Both loaders call ISynonymDao.getSynonyms with the schema and 1. doLoadChildren adds a
 * SynonymNode per result, and doLoadChildrenPaged hands the list to a MoreNode parented on this
 * node. One menu serves every user type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.SystemSynonyms;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemSynonymsNode extends FilterableTreeNode implements ERDFolderNode{

	public SystemSynonymsNode(ITreeNode parent, SystemSynonyms nodeObject) {
		super(parent, nodeObject);
	}
	
	public String getText(){
		return Messages.getMessage("manager.model.system_synonyms.system_synonyms");
	}

	protected void initExportScriptActions() {
		// The removals are the same as in SystemPublicSynonymsNode: drop, alter, the four DML
		// entries, call and the separator.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	@Override
	protected void doLoadChildren() {
		SystemSynonyms sysSynonyms=(SystemSynonyms)nodeObject;
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		// The 1 here versus the 2 in SynonymsNode is the only difference between the two synonym
		// queries for a schema.
		List<Synonym> synonymList=synonymDao.getSynonyms(sysSynonyms.getSchema(),1);
		for(Synonym synonym:synonymList){
			addChild(new SynonymNode(this, synonym));
		}
	}
	@Override
	protected void doLoadChildrenPaged() {
		SystemSynonyms sysSynonyms=(SystemSynonyms)nodeObject;
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		List<Synonym> synonymList=synonymDao.getSynonyms(sysSynonyms.getSchema(),1);
		MoreNode moreNode=new MoreNode(this,SynonymNode.class,synonymList);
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
