/*
 * Lists all contexts from IContextDao under a localized label. The full load adds a ContextNode
 * per context, while the paged load passes the list and ContextNode.class to a MoreNode. The
 * export menu is pruned the same way as on ContextNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.view.navigator.tree.action.ContextCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ContextsNode extends FilterableTreeNode {
	
	/**
	 * Takes any Object, and nothing in this class casts it, because the DAO call takes no argument
	 * from this node.
	 */
	public ContextsNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	@Override
	public String getText() {
		return Messages.getMessage("com.norrolix.manager.dialog.contexts_node.text");//$NON-NLS-1$
	}
	
	/**
	 * Reports children without querying, so the node stays expandable even when the context list
	 * turns out empty.
	 */
	public boolean hasChildren() {
		return true;
	}
	
	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}
	
	protected void doLoadChildren() {
		IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
        List<Context> contextList = contextDao.getContexts();
        	
        for (Context context : contextList) {
			addChild(new ContextNode(this,context));
		}
        
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
        List<Context> contextList = contextDao.getContexts();
        
        // No children are added here; MoreNode receives the whole list and property() is called on
        // it.
        MoreNode moreNode = new MoreNode(this, ContextNode.class, contextList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		this.checkScriptActions();
		
		return new IAction[]{
				new ContextCreateAction(this)
				,exportScriptMenuAction
				,separatorAction
				,getFilterSettingAction()
				,getFilterRemoveAction()
				,separatorAction
				,refreshAction
		};
	}

}
