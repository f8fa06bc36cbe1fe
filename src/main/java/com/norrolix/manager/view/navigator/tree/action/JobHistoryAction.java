/*
 * Either opens the job-history browser for the selected node or clears job history, as set by the
 * browse flag, which also picks the label and icon. Browsing opens the history editor on an input
 * built from the node and refreshes that editor when it was already open. Clearing asks for
 * confirmation and passes the node's job to the agent DAO, or null when the node is not a JobNode.
 * It then reports success or shows the failure.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.editor.agent.JobHistoryBrowseEditor;
import com.norrolix.manager.editor.agent.JobHistoryBrowseEditorInput;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class JobHistoryAction extends TreeNodeAction
{
	
	/**
	 * The constructor always overwrites this, so the initializer applies only until then.
	 */
	private boolean browse = true;

	public JobHistoryAction(ITreeNode treeNode, boolean browse) 
	{
		super(browse ? Messages.getMessage("manager.view.navigator.tree.action.job_history_action.view_job_history") : Messages.getMessage("manager.view.navigator.tree.action.job_history_action.clear_job_history"), treeNode);
		this.browse = browse;
		setImageDescriptor(ImageFactory.getImageDescriptor(browse ? Images.VIEW_HISTORY : Images.CLEAR_HISTORY));
	}

	@Override
	protected void doRun() 
	{
		if (browse)
		{
			JobHistoryBrowseEditorInput input = new JobHistoryBrowseEditorInput((NavigatorTreeNode)treeNode);
			
			IEditorPart curEditor = null;
			// References are captured before opening, so the loop below matches the editor only if
			// it already existed; a freshly created editor is not in this array.
			IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
			
			try 
			{
				curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.agent.JobHistoryBrowseEditor", true);
			}
			catch (PartInitException e) 
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_history_action.open_window_fail"), e);
				return;
			}
			
			// an editor that was already open is refreshed
			for (IEditorReference ref : refs)
			{
				IEditorPart teditor = ref.getEditor(false);
				if (teditor == curEditor)
				{
					JobHistoryBrowseEditor jhEditor = (JobHistoryBrowseEditor)teditor;
					jhEditor.refresh();
					return;
				}
			}
		}
		else
		{
			Job job = null;
			if (treeNode instanceof JobNode)
			{
				 job = (Job)treeNode.getNodeObject();
			}

			// With no job the prompt uses the "all" text; otherwise it uses the "relate" text with
			// the job's full name.
			if (!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_history_action.make_sure_to_delete", new Object[]{job == null ? Messages.getMessage("manager.view.navigator.tree.action.job_history_action.all") : Messages.getMessage("manager.view.navigator.tree.action.job_history_action.relate", new Object[]{job.getFullName()})}))) 
				return;
			
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			try
			{
				// A null job is handed to the DAO as is.
				agentDao.clearJobHistory(job);
			}
			catch (DataAccessException e)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_history_action.clear_job_history_fail"), e);
				return;
			}
			
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_history_action.clear_job_history_success"));
		}
	}

}
