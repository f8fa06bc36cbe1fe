/*
 * Base class for navigator tree actions. run makes the node's session current, calls the
 * subclass's doRun, and turns any Exception it throws into an error dialog, unless the node asks
 * for exceptions to be ignored.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;

public abstract class TreeNodeAction extends ActionBase {
	protected ITreeNode treeNode;

	public TreeNodeAction(String text, ITreeNode treeNode) {
		super(text);
		
		this.treeNode = treeNode;
	}

	public void run() {
		// With a null node, doRun runs under whatever session is already current, and any
		// exception is always shown.
		if (treeNode != null) {
			SessionContext.setCurrentSession(((NavigatorTreeNode) treeNode).getSession());
		}
		
		try {
			doRun();
		} catch (Exception e) {
			if (treeNode == null || !((NavigatorTreeNode) treeNode).isIgnoreException()) {
				ExceptionDialog.showException(this.getShell(), e.getMessage(), e);
				
				SWTUtility.showNormalCursor(getShell());
			}
		}
	}

	protected abstract void doRun() throws Exception;

}
