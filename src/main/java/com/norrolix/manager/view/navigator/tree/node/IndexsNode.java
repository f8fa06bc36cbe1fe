/*
 * Groups the indexes of one table under a filterable folder node in the navigator tree. Children
 * come from ITableDao.getTableIndexes for the Indexs object's table, either added directly as
 * IndexNode children or handed to a MoreNode for paged loading. Menus are chosen by getUserType():
 * types 0 and 3 can create indexes and export scripts, types 1 and 2 can only filter and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.view.navigator.tree.action.IndexCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class IndexsNode extends FilterableTreeNode {
	public IndexsNode(ITreeNode parent, Indexs nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.indexs.index");
	}
	
	//由于索引只是表的子节点,因此屏蔽其与函数过程节点的一些相关功能
	protected void initExportScriptActions() {
		// Trims the inherited export submenu the same way IndexNode does, keeping the drop script
		// entry only for tables of type 2.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		if (((Indexs)nodeObject).getTable().getType() != 2)
		  exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
        
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	@Override
	protected void doLoadChildren() {
		Indexs indexs = (Indexs)nodeObject;
		
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		// The indexes are fetched from the DAO each time this runs; an empty list adds no
		// children.
		List<Index> idxs = tabDao.getTableIndexes(indexs.getTable());
		for (Index idx : idxs) {
				addChild(new IndexNode(this, idx));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		Indexs indexs = (Indexs)nodeObject;
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		List<Index> indexList = tabDao.getTableIndexes(indexs.getTable());
		// The full list and the IndexNode class are passed to a MoreNode and its property() is
		// invoked; this method adds no child itself.
		MoreNode moreNode = new MoreNode(this, IndexNode.class, indexList);
		moreNode.property();
	}
	
	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// Any user type outside 0 to 3 falls through every case and yields null.
		switch (getUserType()) {
			case 0: // DBA
				actions = getSingleActionsForDba();
				break;
			case 1: // audit
				actions = getSingleActionsForAudit();
				break;
			case 2: // policy
				actions = getSingleActionsForPolicy();
				break;
			case 3: // DBO
				actions = getSingleActionsForDbo();
				break;
		} // end switch
		return actions;
	}
	
	protected IAction[] getSingleActionsForDba() {
		checkScriptActions();
		return new IAction[] { 
				new IndexCreateAction(this), 
				exportScriptMenuAction,
				separatorAction,
				getFilterSettingAction(),
				getFilterRemoveAction(),
			    separatorAction,
				refreshAction};
	}
	
	/**
	 * Policy and audit users get the same filter and refresh menu, without the create or export
	 * entries.
	 */
	protected IAction[] getSingleActionsForPolicy() {
		return new IAction[] { 
				getFilterSettingAction(),
				getFilterRemoveAction(),
			    separatorAction,
				refreshAction};
	}
	protected IAction[] getSingleActionsForAudit() {
		return new IAction[] { 
				getFilterSettingAction(),
				getFilterRemoveAction(),
			    separatorAction,
				refreshAction};
	}
	protected IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
