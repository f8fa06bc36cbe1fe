/*
 * Opens or clears alert history for a navigator tree node, with the mode fixed once by the browse
 * flag set in the constructor. In browse mode it opens the alert history editor for the node, and
 * it refreshes that editor only when the workbench handed back one that was already open. In clear
 * mode it asks for confirmation and passes either the node's Alert or null to the agent DAO. It
 * then reports failure or success in a dialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.editor.agent.AlertHistoryBrowseEditor;
import com.norrolix.manager.editor.agent.AlertHistoryBrowseEditorInput;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.view.navigator.tree.node.AlertNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * 查看/清空告警历史动作
 */
public class AlertHistoryAction extends TreeNodeAction {
	
	/**是否是显示历史告警*/
	private boolean browse = true;
	
	public AlertHistoryAction(ITreeNode treeNode, boolean browse) {
		// The label here and the icon below follow the same flag, so a browse action gets the
		// view-history text and icon and a clear action gets the clear-history pair.
		super(browse ? Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.view_alert_history") : 
			Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.clear_alert_history"), treeNode);
		this.browse = browse;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(
				browse ? Images.VIEW_HISTORY : Images.CLEAR_HISTORY));
	}

	@Override
	protected void doRun() {
		if (browse) {
			// The cast requires the node to be a NavigatorTreeNode; any other ITreeNode throws
			// ClassCastException here.
			AlertHistoryBrowseEditorInput input = new AlertHistoryBrowseEditorInput((NavigatorTreeNode) treeNode);
			AlertHistoryBrowseEditor ahEditor;
			IEditorPart curEditor = null;
			
			// Read before openEditor, so the array holds only editors that existed before this
			// call.
			IEditorReference refs[] = WorkbenchManager.getActivePage().getEditorReferences();

			try {
				curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.agent.AlertHistoryBrowseEditor", true);
			} catch (PartInitException e) {
				ExceptionDialog.showException(getShell(), 
						Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.open_window_fail"), e);
				return;
			}
			// A match means the workbench reused an editor that was already open, so it is told to
			// refresh; a freshly opened editor gets no refresh call here.
			for (IEditorReference ref : refs) {
				IEditorPart teditor = ref.getEditor(false);
				if (teditor == curEditor) {
					ahEditor = (AlertHistoryBrowseEditor) teditor;
					ahEditor.refresh();
					return;
				}
			}
		} else {
			// alert stays null for any node other than an AlertNode; the confirmation text then
			// names all alerts and clearAlertHistory receives null.
			Alert alert = null;
			if ((treeNode instanceof AlertNode))
				alert = ((Alert) treeNode.getNodeObject());
			if (!SimpleMessageDialog.openConfirm(getShell(), 
					Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.make_sure_to_delete", 
					new Object[]{alert == null ? Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.all") : 
						Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.relate", new Object[]{alert.getFullName()})}))) {
				return;
			}
			
			// Reached only after the user confirms; a failure shows the exception and returns
			// before the success message.
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			try {
				agentDao.clearAlertHistory(alert);
			} catch (DataAccessException e) {
				ExceptionDialog.showException(getShell(), 
						Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.clear_alert_history_fail"), e);
				return;
			}
			SimpleMessageDialog.openInformation(getShell(), 
					Messages.getMessage("manager.view.navigator.tree.action.alert_history_action.clear_alert_history_success"));
		}
	}

}
