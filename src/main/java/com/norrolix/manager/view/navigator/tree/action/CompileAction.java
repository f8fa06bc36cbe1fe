/*
 * Compiles database objects through a CompileDialog. doRun does not use the node given at
 * construction: it reads the current selection from the database navigator view, so the
 * no-argument constructor also works. The first selected node becomes the current session's source
 * and decides the object type, while the whole selection goes to the dialog. A server connection
 * node instead opens the dialog on the objects listed by the compile DAO.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ICompileDao;
import com.norrolix.manager.dialog.CompileDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.Viewer;

public class CompileAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public CompileAction() {
		this(null);
	}

	/**
	 * A ServerConnectionNode gets the invalid-object compile title; any other node, or null, gets
	 * the plain compile title.
	 */
	public CompileAction(ITreeNode treeNode) {
		super(
				(treeNode instanceof ServerConnectionNode) ? Messages
						.getMessage("manager.view.navigator.tree.action.invalid_object_compile_action.title")
						: Messages
								.getMessage("manager.view.navigator.tree.action.compile_action.compile"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {

		NavigatorTreeViewer treeViewer = null;
		// The viewer is looked up first through the view's Viewer adapter, then through the
		// navigator's common viewer; with no navigator view open, nothing happens.
		if (WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator") != null) {
			treeViewer = (NavigatorTreeViewer) WorkbenchManager
					.getView("com.norrolix.manager.view.navigator.DatabaseNavigator")
					.getAdapter(Viewer.class);
		}
		if (treeViewer == null) {
            DatabaseNavigator dbNavigator = (DatabaseNavigator) WorkbenchManager
                    .getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
            if (dbNavigator != null) {
                treeViewer = (NavigatorTreeViewer) dbNavigator
                        .getCommonViewer();
            }
        }
		if (treeViewer == null) {
			return;
		}
		ITreeNode[] selectNodes = treeViewer.getSelectionNodes();
		if (selectNodes == null || selectNodes.length == 0) {
			return;
		}
		// Overwrites the field, so from here on the action refers to the first selected node.
		treeNode = selectNodes[0];

		// The current session is switched to this node's connection before any dialog or DAO is
		// created.
		SessionContext.setCurrentSession(((NavigatorTreeNode) treeNode)
				.getSession());

		// 第二个参数为编译对象类型
		CompileDialog dialog = null;
		// The first matching type wins, so the order matters only where one node class extends
		// another.
		if (treeNode instanceof MViewNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_MVIEW);
		} else if (treeNode instanceof ViewNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_VIEW);
		} else if (treeNode instanceof FunctionNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_FUNC);
		} else if (treeNode instanceof ProcedureNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_PROC);
		} else if (treeNode instanceof TriggerNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_TRIG);
		} else if (treeNode instanceof TypeNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_TYPE);
		} else if (treeNode instanceof ClassNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_CLASS);
		}  else if (treeNode instanceof PackageNode) {
			dialog = new CompileDialog(selectNodes, CompileDialog.OBJ_TYPE_PACKAGE);
		}else if (treeNode instanceof ServerConnectionNode) {
			ICompileDao compileDao = DaoFactory
					.getDao(ICompileDao.class);
			dialog = new CompileDialog(compileDao.getCompileObjectList());
		}
		// Any other node type leaves dialog null, and nothing is shown.
		if (dialog != null)
			dialog.open();
	}
}
