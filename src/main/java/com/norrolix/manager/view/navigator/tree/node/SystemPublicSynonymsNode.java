/*
 * Tree folder node for public synonyms. Both loaders call ISynonymDao.getSynonyms with a null
 * schema and 1. doLoadChildren adds a SynonymNode per result, and doLoadChildrenPaged passes the
 * list to a MoreNode. It does not implement ERDFolderNode, and its menu has no ERD action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.SystemPublicSynonyms;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemPublicSynonymsNode extends FilterableTreeNode{

	public SystemPublicSynonymsNode(ITreeNode parent, SystemPublicSynonyms nodeObject) {
		super(parent, nodeObject);
	}
	
	public String getText(){
		return Messages.getMessage("manager.model.system_public_synonyms.system_synonyms");
	}
	
	protected void initExportScriptActions() {
		// Drops the drop, alter, select, insert, update, delete and call entries and the separator
		// from the menu the base setup has just built.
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
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		// The schema argument is null, so this folder does not depend on any schema object the way
		// SystemSynonymsNode does.
		List<Synonym> synonymList=synonymDao.getSynonyms(null, 1);
		for(Synonym synonym:synonymList){
			addChild(new SynonymNode(this, synonym));
		}
	}
	@Override
	protected void doLoadChildrenPaged() {
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		List<Synonym> synonymList=synonymDao.getSynonyms(null, 1);
		MoreNode moreNode=new MoreNode(this,SynonymNode.class, synonymList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		// The same menu is returned for every user type, and unlike its sibling folders it has no
		// ERD action.
		return new IAction[]{
				exportScriptMenuAction,
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}
	
	
}
