/*
 * Disconnects a server connection node. It closes every open editor bound to that session and all
 * dialogs of the session, then closes the session and resets the node so its children load again
 * on the next expand. beforeRun is a hook that can stop the run; here it always allows it.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.DialogManager;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.HomeEditor;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * 断开连接动作
 */
public class ConnectionDisconnectAction extends TreeNodeAction {
	public ConnectionDisconnectAction(ITreeNode treeNode) {
		super(
				Messages
						.getMessage("manager.view.navigator.tree.action.connection_disconnect_action.disconnect"),
				treeNode);

		this.setImageDescriptor(ImageFactory
				.getImageDescriptor(Images.DISCONNECT));
		this.setDisabledImageDescriptor(ImageFactory
				.getImageDescriptor(Images.DISCONNECT_DISABLED));
	}

	public void doRun() {
		if (!beforeRun()) {
			return;
		}
		Session session = null;
		if (treeNode instanceof ServerConnectionNode) {
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode) treeNode;
			session = serverConnectionNode.getSession();
		}

		// A node that is not a connection, or a connection with no open session, leaves session
		// null, and nothing is done.
		if (session == null) {
			return;
		}

		// 连接没有被打开或为主页编辑器,则不用判断连接下是否有未关闭的独立窗口
		IEditorReference[] editorRefs = WorkbenchManager.getActivePage()
				.getEditorReferences();
		for (IEditorReference ref : editorRefs) {
			IEditorPart editor = ref.getEditor(false);
			if (editor instanceof HomeEditor || editor == null) {
				continue;
			}
			// 取出与此连接有关的所有外部编辑窗口,并关闭
			if (editor instanceof ISessionProvider) {
				ISessionProvider provider = (ISessionProvider) editor;
				// Editors are matched by session identity. closeEditor with save set to true may
				// prompt to save; if the user cancels, it returns false and the disconnect stops
				// with the session still open.
				if (session == provider.getSession()) {
					if (!WorkbenchManager.getActivePage().closeEditor(editor,
							true)) {
						return;
					}
				}
			}
		}

		// 关闭所有此连接下的对话框
		DialogManager.closeSessionDialogs(session);

		// 断开连接
		if (treeNode instanceof ServerConnectionNode) {
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode) treeNode;
			// After closing, the node drops its children and is marked to load again, so a later
			// expand reconnects instead of showing stale children.
			session.close();
			serverConnectionNode.setSession(null);
			serverConnectionNode.removeChildren();
			serverConnectionNode.setNeedLoad(true);
			serverConnectionNode.getOwnerTreeViewer().collapse(
					serverConnectionNode);
			serverConnectionNode.getOwnerTreeViewer().refresh(
					serverConnectionNode);
		}
	}

	/**
	 * Returning false stops doRun before anything is closed.
	 */
	protected boolean beforeRun() {
		return true;
	}
}
