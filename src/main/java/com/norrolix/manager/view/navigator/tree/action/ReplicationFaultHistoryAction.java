/*
 * Opens the fault-history browse editor for the selected navigator node and refreshes it if it was
 * already open. The editor references are read before the open call, and the result of the open is
 * matched against them by identity.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.rep.ReplicationFaultHistoryBrowseEditor;
import com.norrolix.manager.editor.rep.ReplicationFaultHistoryBrowseEditorInput;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class ReplicationFaultHistoryAction  extends TreeNodeAction {

	public ReplicationFaultHistoryAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.rep_fault_history_action.view_history"), treeNode); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_HISTORY));
	}
	
	protected void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The references are captured before opening, so the loop below only matches an editor
		// that already existed. A newly created editor is not in this array and is left as it
		// opened.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		ReplicationFaultHistoryBrowseEditorInput input = new ReplicationFaultHistoryBrowseEditorInput((NavigatorTreeNode)treeNode);
		try {
			// A PartInitException is shown in a dialog and ends the action; other exceptions
			// propagate out of doRun.
			curEditor = WorkbenchManager.openEditor(input,	"com.norrolix.manager.editor.rep.ReplicationFaultHistoryBrowseEditor", true); //$NON-NLS-1$
		} catch (PartInitException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.rep_fault_history_action.open_window_fail"), e); //$NON-NLS-1$
			return;
		}

		for (IEditorReference ref: refs) {
			IEditorPart editor = ref.getEditor(false);
			// An identity match means openEditor reused an open editor, so it is refreshed to show
			// the current history.
			if (editor == curEditor){
				ReplicationFaultHistoryBrowseEditor historyEditor = (ReplicationFaultHistoryBrowseEditor)editor;
				historyEditor.refresh();
				break;
			}
		}
	}

}
