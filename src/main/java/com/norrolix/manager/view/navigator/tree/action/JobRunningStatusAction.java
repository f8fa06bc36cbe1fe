/*
 * Opens the job running-status editor for the selected node, with the agent-job status icon. The
 * editor is opened through the workbench and activated, and a PartInitException is shown in an
 * exception dialog. When the returned editor matches one that was open before the call, it is
 * refreshed so it shows the current status rather than its earlier state.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.agent.JobRunningStatusEditor;
import com.norrolix.manager.editor.agent.JobRunningStatusEditorInput;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class JobRunningStatusAction extends TreeNodeAction 
{
	
	public JobRunningStatusAction(ITreeNode treeNode) 
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.job_running_status_action.job_running_status"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.AGENT_JOB_RUN_STATUS));
	}

	@Override
	protected void doRun() 
	{
		JobRunningStatusEditorInput input = new JobRunningStatusEditorInput((NavigatorTreeNode)treeNode);
		
		IEditorPart curEditor = null;
		// Captured before opening, so only an editor that already existed can match in the loop; a
		// newly created one is never matched.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		
		try 
		{
			curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.agent.JobRunningStatusEditor", true);
		}
		catch (PartInitException e) 
		{
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_running_status_action.open_window_fail"), e);
			return;
		}
		
		// an editor that was already open is refreshed
		for (IEditorReference ref : refs)
		{
			IEditorPart teditor = ref.getEditor(false);
			if (teditor == curEditor)
			{
				// The cast relies on the editor id above yielding a JobRunningStatusEditor.
				JobRunningStatusEditor statusEditor = (JobRunningStatusEditor)teditor;
				statusEditor.refresh();
				break;
			}
		}
	}

}
