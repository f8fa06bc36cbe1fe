/*
 * Lists all context indexes under a localized label. Children come from
 * IContextIndexDao.getContextIndexes(), which takes nothing from this node, so the list does not
 * depend on the node object. The full load adds one ContextIndexNode per entry. The paged load
 * passes the list and ContextIndexNode.class to a MoreNode instead.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.ContextIndexes;
import com.norrolix.manager.view.navigator.tree.action.ContextIndexCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ContextIndexesNode extends FilterableTreeNode{

	public ContextIndexesNode(ITreeNode parent, ContextIndexes contextIndexes) {
		super(parent, contextIndexes);
	}
	
	@Override
	public String getText() {
		return Messages.getMessage("manager.model.context_indexes.context");//$NON-NLS-1$
	}
	
	@Override
	protected void initExportScriptActions() {
		// The superclass call runs first so the menu exists; the entries removed afterwards match
		// those removed on ContextIndexNode.
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	protected void doLoadChildren() {
		IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
		List<ContextIndex> contextIndexList = contextIndexDao.getContextIndexes();
		
		for (ContextIndex contextIndex : contextIndexList) {
			// Each child receives this node as its parent, which is what its own create action is
			// later bound to.
			addChild(new ContextIndexNode(this,contextIndex));
		}
		
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
		List<ContextIndex> contextIndexList = contextIndexDao.getContextIndexes();
		// No children are added here; MoreNode receives the whole list and property() is called on
		// it.
		MoreNode moreNode = new MoreNode(this, ContextIndexNode.class, contextIndexList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		this.checkScriptActions();
		return new IAction[]{
				new ContextIndexCreateAction(this)
				,exportScriptMenuAction
				,separatorAction
				,getFilterSettingAction()
				,getFilterRemoveAction()
				,separatorAction
				,refreshAction
		};
	}
}
