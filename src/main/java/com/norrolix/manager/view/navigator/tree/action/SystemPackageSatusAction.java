/*
 * Switches system packages on or off for every node in the tree selection, inside a progress
 * dialog that cannot be cancelled, and then refreshes those nodes. The selection, and the package
 * named in the title, are captured when the action is built. Later selection changes therefore do
 * not affect a run.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISystemPackageDao;
import com.norrolix.manager.model.SystemPackage;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.SystemPackageNode;

import org.eclipse.jface.viewers.StructuredSelection;

public class SystemPackageSatusAction extends TreeNodeAction {
	private boolean enable = false;
	private SystemPackage systemPackage = null;
	private StructuredSelection selection = null;

	public SystemPackageSatusAction(ITreeNode treeNode, boolean enable) {
		super(
				enable ? Messages.getMessage("manager.view.navigator.tree.action.system_package_status_action.enable")
						: Messages.getMessage("manager.view.navigator.tree.action.system_package_status_action.disable"),
				treeNode);
		this.enable = enable;
		this.systemPackage = (SystemPackage) treeNode.getNodeObject();
		// The selection is taken at construction, and every element in it must be a
		// SystemPackageNode, or the cast in the task fails.
		this.selection = (StructuredSelection) ((NavigatorTreeNode) treeNode).getOwnerTreeViewerEx().getSelection();
	}

	@Override
	protected void doRun() throws Exception {
		ProgressDialog.Task task = new ProgressDialog.Task() {
			@Override
			public void run() {
				// The session of the node the action was built on is made current for the whole
				// loop, including the nodes of other selected packages.
				SessionContext.setCurrentSession(((NavigatorTreeNode) treeNode).getSession());
				ISystemPackageDao spDao = DaoFactory.getDao(ISystemPackageDao.class);
				for (Object obj : selection.toArray()) {
					SystemPackageNode spNode = (SystemPackageNode) obj;
					SystemPackage sp = (SystemPackage) spNode.getNodeObject();
					// Packages already in the requested state are skipped. For example, enabling a
					// selection of one enabled and one disabled package calls the DAO once.
					if (sp.isEnable() != enable) {
						spDao.changeSystemPackageStatus(sp, enable);
					}
				}
			}

			@Override
			public String getTitle() {
				// The title names only the package of the action's own node, even when several are
				// selected.
				return (enable
						? Messages.getMessage(
								"manager.view.navigator.tree.action.system_package_status_action.enable_inner")
						: Messages.getMessage(
								"manager.view.navigator.tree.action.system_package_status_action.disable_inner"))
						+ Messages.getMessage(
								"manager.view.navigator.tree.action.system_package_status_action.tool_package")
						+ " - " + systemPackage.getFullName();
			}

			@Override
			public String getName() {
				return getTitle() + "...";
			}

			@Override
			public boolean isCancelable() {
				return false;
			}
		};
		ProgressDialog.runWithProgress(getShell(), task);
		// The refresh runs after runWithProgress returns, for each selected node, whether or not
		// its status was changed.
		for (Object obj : selection.toArray()) {
			NavigatorTreeNode spNode = (NavigatorTreeNode) obj;
			spNode.refresh();
		}
	}
}
