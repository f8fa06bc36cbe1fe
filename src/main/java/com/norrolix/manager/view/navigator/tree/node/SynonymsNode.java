/*
 * Tree folder node for one schema's synonyms. Loading children first adds a SystemSynonymsNode
 * carrying the same schema. It then adds one SynonymNode per synonym that ISynonymDao returns for
 * that schema with second argument 2. The paged loader passes that same list to a MoreNode instead
 * of adding the nodes itself. The context menu depends on getUserType(), and the export menu is
 * trimmed to the entries this folder keeps.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.model.SystemSynonyms;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.SynonymCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SynonymsNode extends FilterableTreeNode implements ERDFolderNode{

	public SynonymsNode(ITreeNode parent, Synonyms nodeObject) {
		super(parent, nodeObject);
	}
	
	public String getText(){
		return Messages.getMessage("manager.model.synonyms.synonyms");
	}

	/**
	 * The base setup runs first so the menu is already built; this then drops the alter, select,
	 * insert, update, delete and call entries plus the separator, keeping anything else the base
	 * put there.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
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
		// The system-synonyms folder is added before any synonym, so it is always the first child;
		// it gets this folder's schema so its own load queries the same schema.
		Synonyms synonyms=(Synonyms)nodeObject;
		SystemSynonyms sysSynonyms=new SystemSynonyms();
		sysSynonyms.setSchema(synonyms.getSchema());
		addChild(new SystemSynonymsNode(this,sysSynonyms));
		
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		// SystemSynonymsNode calls this same DAO method for the same schema with 1 as its second
		// argument, so the two folders differ only in that argument.
		List<Synonym> synonymList=synonymDao.getSynonyms(synonyms.getSchema(),2);
		for(Synonym synonym:synonymList){
			addChild(new SynonymNode(this, synonym));
		}
	}
	@Override
	protected void doLoadChildrenPaged() {
		Synonyms synonyms=(Synonyms)nodeObject;
		SystemSynonyms sysSynonyms=new SystemSynonyms();
		sysSynonyms.setSchema(synonyms.getSchema());
		addChild(new SystemSynonymsNode(this,sysSynonyms));
		
		ISynonymDao synonymDao=DaoFactory.getDao(ISynonymDao.class);
		List<Synonym> synonymList=synonymDao.getSynonyms(synonyms.getSchema(),2);
		// Unlike doLoadChildren, no SynonymNode is added here; the whole list and the child class
		// go to a MoreNode, which is given this node as parent.
		MoreNode moreNode=new MoreNode(this,SynonymNode.class,synonymList);
		moreNode.property();
	}
	
	/**
	 * User type 0 and type 3 get the same full menu because the type 3 branch delegates to the
	 * type 0 one. Types 1 and 2 get only the filter and refresh entries, and any other value
	 * returns null.
	 */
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
		default:
			break;
		}
		return actions;		
	}
	
	/**
	 * This is the only one of these menus with a create action, the export menu and an ERD action,
	 * and the only one that runs checkScriptActions first.
	 */
	private IAction[] getSingleActionsForDba(){
		checkScriptActions();
		return new IAction[]{
				new SynonymCreateAction(this),
				exportScriptMenuAction,
				ERDAction.createErdAction(this),
				separatorAction,
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}
	private IAction[] getSingleActionsForAudit(){
		return new IAction[]{
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}
	private IAction[] getSingleActionsForPolicy(){
		return new IAction[]{
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction,
				};
	}
	private IAction[] getSingleActionsForDbo(){
		return getSingleActionsForDba();
	}

}
