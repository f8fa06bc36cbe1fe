/*
 * Represents one scheduled job as a leaf node in the navigator tree, with an icon that shows
 * whether the job is enabled. The single-selection menu is the same for every user type and sets
 * each entry's enablement from the job's type and enabled flag each time it is built, while a
 * multi-selection menu exists only for user types 0 and 3. Opening properties sets the context
 * session and then shows the job property dialog.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.job.JobPropertyDialog;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.view.navigator.tree.action.FolderAction;
import com.norrolix.manager.view.navigator.tree.action.JobCreateAction;
import com.norrolix.manager.view.navigator.tree.action.JobEnableAction;
import com.norrolix.manager.view.navigator.tree.action.JobExecuteAction;
import com.norrolix.manager.view.navigator.tree.action.JobHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.JobModifyAction;
import com.norrolix.manager.view.navigator.tree.action.JobStopAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class JobNode extends ScriptableNode  {
	public JobNode(ITreeNode parent, Job nodeObject) {
		super(parent, nodeObject);
	}

	public String getCollapseImage() {
	  Job job = (Job)nodeObject;
	  if  (!job.isEnable())
	    return Images.AGENT_JOB_DISABLED;
	  else
	    return Images.AGENT_JOB;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	public boolean hasChildren() {
		return false;
	}
	
	public void property() {
		setContextSession();
		new JobPropertyDialog((Job)nodeObject).open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		
		RenameAction renameAction = new RenameAction(this);
		// Rename is allowed only for TYPE_SP_JOB jobs; the enable and disable entries below are
		// paired so just one is active for the job's current state.
		renameAction.setEnabled(((Job)nodeObject).getType() == Job.TYPE_SP_JOB);
		
		JobEnableAction enableAction = new JobEnableAction(this, true);
		enableAction.setEnabled(!((Job)nodeObject).isEnable());
		
		JobEnableAction disableAction = new JobEnableAction(this, false);
		disableAction.setEnabled(((Job)nodeObject).isEnable());
		
		JobModifyAction jobModifyAction = new JobModifyAction(this);
		// Modify and the history action built with false are both unavailable for
		// TYPE_DBMS_SCHEDULER jobs, while the history action built with true keeps its default
		// state.
		jobModifyAction.setEnabled(((Job)nodeObject).getType() != Job.TYPE_DBMS_SCHEDULER);
		
		JobHistoryAction jobHistoryClearAction = new JobHistoryAction(this, false);
		jobHistoryClearAction.setEnabled(((Job)nodeObject).getType() != Job.TYPE_DBMS_SCHEDULER);
		
		return new IAction[] {
				new JobCreateAction(this),
				jobModifyAction,
				exportScriptMenuAction,
				separatorAction,
				new JobExecuteAction(this),
				new JobStopAction(this),
				separatorAction,
				enableAction,
				disableAction,
				separatorAction,
				new JobHistoryAction(this, true),
				jobHistoryClearAction,
				separatorAction,
				new FolderAction(this),
				separatorAction,
				renameAction,
			    dropAction,
			    separatorAction,
				refreshAction,
				propertyAction
			};
	}
	
	//由于job节点只是agent的子节点,因此屏蔽其与函数过程节点的一些相关功能
	protected void initExportScriptActions() {
		// Unlike index and key nodes, the drop and call script entries are kept; only alter and
		// the four DML script entries are removed.
		super.initExportScriptActions();		
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	public IAction[] getMultiActions() {
		checkScriptActions();
		
		switch (getUserType()) {
			case 0: // DBA
			case 3: // DBO
				// Execute and stop are built here without a node argument, unlike in the
				// single-selection menu; user types other than 0 and 3 get an empty array.
				return new IAction[] {
						exportScriptMenuAction,
						separatorAction,
						new FolderAction(this),	
						separatorAction,
						new JobExecuteAction(),
						new JobStopAction(),
						separatorAction,
		                dropAction};
		} // end switch
		return new IAction[] {};
	}
}
