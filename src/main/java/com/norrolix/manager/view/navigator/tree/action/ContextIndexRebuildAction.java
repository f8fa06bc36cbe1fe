/*
 * Fills the context index held by the selected node, either fully or incrementally, inside a
 * progress dialog. The constructor flag picks the label and is passed straight to the DAO. The
 * work is a ProgressDialog task. The task first sets the node's session as the current session,
 * and only then fetches the DAO and rebuilds. Failures go to the task's handleException, which
 * shows an error dialog naming the index.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * 填充全文索引
 */
public class ContextIndexRebuildAction extends TreeNodeAction {
	
	/**
	 * True for a full fill and false for an incremental fill.
	 */
	private boolean full = false;

	public ContextIndexRebuildAction(ITreeNode treeNode, boolean full) {
		super(full ? Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.full_fill") : Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.increase_fill"), treeNode);
		this.treeNode = treeNode;
		this.full = full;
	}

	@Override
	public void doRun() {
		ProgressDialog.Task task = new ProgressDialog.Task() {

            ContextIndex contextIndex;

            {
            	// The index is read once, when the task is built in doRun, so the title, the error
            	// text and the rebuild all use the same object.
            	contextIndex = (ContextIndex) ContextIndexRebuildAction.this.treeNode.getNodeObject();
            }
            
			public void run() {
				// The session comes from the selected node and is set before the DAO is obtained;
				// the cast needs a NavigatorTreeNode.
				SessionContext.setCurrentSession(((NavigatorTreeNode) ContextIndexRebuildAction.this.treeNode).getSession());
				IContextIndexDao contextIndexDao = DaoFactory.getDao(IContextIndexDao.class);
				contextIndexDao.rebuildContextIndex(contextIndex, ContextIndexRebuildAction.this.full);
			}

			public void handleException(Throwable t) {
				ExceptionDialog.showException(ContextIndexRebuildAction.this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.fill_context_index") + contextIndex.getName()+Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.fail"), t);
			}

			public String getTitle() {
				// The title is the fill label, then " - ", then the index name.
				return Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.fill_context_index") + " - " + contextIndex.getName();
			}

			public String getName() {
				return Messages.getMessage("manager.view.navigator.tree.action.context_index_rebuild_action.filling_context_index");
			}
		};
		ProgressDialog.runWithProgress(getShell(), task);
	}
}
