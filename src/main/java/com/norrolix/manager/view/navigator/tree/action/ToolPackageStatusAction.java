/*
 * Action that enables or disables every tool package selected in the navigator tree. It runs the
 * DAO calls inside a non-cancelable progress dialog and refreshes each selected node afterwards.
 * The constructor captures the node's tool package and the viewer's current selection, so the run
 * works on the selection as it stood when the action was built, not when it runs.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IToolPackageDao;
import com.norrolix.manager.model.ToolPackage;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ToolPackageNode;

import org.eclipse.jface.viewers.StructuredSelection;

public class ToolPackageStatusAction extends TreeNodeAction { 
	
	private boolean enable = false;
	private ToolPackage toolPackage = null;
	private StructuredSelection selection = null;

	public ToolPackageStatusAction(ITreeNode treeNode, boolean enable) {
		super(enable ? Messages.getMessage("manager.view.navigator.tree.action.tool_package_status_action.enable") : Messages.getMessage("manager.view.navigator.tree.action.tool_package_status_action.disable"), treeNode);
		
		this.enable = enable;
		this.toolPackage = (ToolPackage) treeNode.getNodeObject();
		this.selection = (StructuredSelection) ((NavigatorTreeNode) treeNode).getOwnerTreeViewerEx().getSelection();
	}

	protected void doRun() throws Exception {
		ProgressDialog.Task task = new ProgressDialog.Task() {

			public void run() {
				// The task sets the current session itself instead of relying on the one
				// TreeNodeAction.run set before doRun.
				SessionContext.setCurrentSession(((NavigatorTreeNode)treeNode).getSession());
				
				IToolPackageDao tpDao = DaoFactory.getDao(IToolPackageDao.class);
					
				for (Object obj : selection.toArray()){
					ToolPackageNode tNode = (ToolPackageNode)obj;
					ToolPackage toolPackage = (ToolPackage) tNode.getNodeObject();
					
					// Packages already in the requested state are skipped. For example, with three
					// selected and one already enabled, enabling makes two DAO calls.
					if(toolPackage.isEnable() != enable){
						tpDao.changeToolPackageStatus(toolPackage, enable);
					}
				}
			}

			public String getTitle() {
				// The title names only the package of the node the action was built on, even when
				// several packages are selected.
				return (enable ? Messages.getMessage("manager.view.navigator.tree.action.tool_package_status_action.enable_inner") :Messages.getMessage("manager.view.navigator.tree.action.tool_package_status_action.disable_inner")) + Messages.getMessage("manager.view.navigator.tree.action.tool_package_status_action.tool_package") + " - " + toolPackage.getFullName();
			}

			public String getName() {
				return getTitle() + "...";
			}

			public boolean isCancelable() {
				return false;
			}
		};

		ProgressDialog.runWithProgress(getShell(), task);
		for (Object obj : selection.toArray()){
			NavigatorTreeNode tNode = (NavigatorTreeNode)obj;
			tNode.refresh();
		}
	}

}
