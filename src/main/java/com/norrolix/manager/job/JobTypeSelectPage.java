/*
 * Builds the first job-wizard page, where the user picks one of three job kinds with radio
 * buttons. Each button is enabled only when the agent DAO reports that capability. The constructor
 * prepares the temporary job in the shared metadata. On Next, the chosen kind is written into that
 * temporary job, and `getNextPage` jumps to the matching general page by name.
 */
package com.norrolix.manager.job;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobMetaData;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JobTypeSelectPage extends AbstractWizardPage {
	private Button spBtn;
	private Button schedulerBtn;
	private Button jobBtn;
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	/**
	 * Shared with the wizard; other pages read the temporary job from this same object.
	 */
	private JobMetaData metaData;
	
	public JobTypeSelectPage(JobWizard wizard) {
		super(IJobWizardDialogConstants.PAGE_NAME_TYPE_SELECT, Messages.getMessage("manager.job.job_type_select_page.title"), null);
		metaData = wizard.getJobMetaData();
		// action type 1: create
		if (metaData.getActionType() == 1) {			
			// When creating, the temporary job is the same object as the job itself, so later
			// edits go straight into it.
			metaData.setTempJob(metaData.getJob());
		} else {
			// When modifying, a fresh `Job` carries only the id and name, and every other field
			// starts at its default.
			Job tempJob = new Job();
			tempJob.setId(metaData.getJob().getId());
			tempJob.setName(metaData.getJob().getName());
			metaData.setTempJob(tempJob);
		}
	}
	
	public void lazyCreateControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns place the label and the three radio buttons on a single row.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComp.setLayout(gridLayout);
		
		// select job type
		Label styleLabel = new Label(rootComp, SWT.NONE);
		styleLabel.setText(Messages.getMessage("manager.job.job_type_select_page.type"));
		
		spBtn = new Button(rootComp, SWT.RADIO);
		spBtn.setText(Messages.getMessage("manager.job.job_type_select_page.type_sp"));
		spBtn.setEnabled(agentDao.isAgentEnableSPAndDBMSJob());
		
		schedulerBtn = new Button(rootComp, SWT.RADIO);
		schedulerBtn.setText(Messages.getMessage("manager.job.job_type_select_page.type_scheduler"));
		schedulerBtn.setEnabled(agentDao.isAgentEnableDBMSScheduler());
		
		jobBtn = new Button(rootComp, SWT.RADIO);
		jobBtn.setText(Messages.getMessage("manager.job.job_type_select_page.type_job"));
		// The DBMS job option uses the same capability check as the SP option.
		jobBtn.setEnabled(agentDao.isAgentEnableSPAndDBMSJob());
		
		// SP is preselected when allowed, otherwise the scheduler; if neither is allowed, no
		// button is selected and the DBMS job button is never the default.
		if (agentDao.isAgentEnableSPAndDBMSJob()) {
			spBtn.setSelection(true);
			schedulerBtn.setSelection(false);
		} else if (agentDao.isAgentEnableDBMSScheduler()) {
			spBtn.setSelection(false);
			schedulerBtn.setSelection(true);
		}
		
		spBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				spBtn.getSelection();
			}
		});
		schedulerBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				schedulerBtn.getSelection();
			}
		});
		jobBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				jobBtn.getSelection();
			}
		});
		setModifyListener(spBtn);
		setModifyListener(schedulerBtn);
		setModifyListener(jobBtn);
	}

	/**
	 * Always complete, even when no radio button is selected.
	 */
	protected void validatePage() {
		setPageComplete(true);
	}
	
	public void afterCurrentPageShow() {
		// The reload runs once per refresh request, because the flag is cleared right away.
		if (!isNeedRefresh()) {
			return;
		}
		setNeedRefresh(false);
		metaData = ((JobWizard)getWizard()).getJobMetaData();
		validatePage();
	}
		
	public boolean beforePreviousPageShow() {
		return super.beforePreviousPageShow();
	}	
	
	/**
	 * Writes the chosen kind into the temporary job; with no selection the type is left unchanged,
	 * and Next is always allowed.
	 */
	public boolean beforeNextPageShow() {
		if (spBtn.getSelection()) {
			metaData.getTempJob().setType(Job.TYPE_SP_JOB);
		} else if (schedulerBtn.getSelection()) {
			metaData.getTempJob().setType(Job.TYPE_DBMS_SCHEDULER);
		} else if (jobBtn.getSelection()) {
			metaData.getTempJob().setType(Job.TYPE_DBMS_JOB);
		}
		return true;
	}
	
	/**
	 * For example, with the scheduler selected, this returns the page registered as
	 * "SCHEDULER_GENERAL" and skips the default page order.
	 */
	public IWizardPage getNextPage() {
		JobWizard wizard = (JobWizard)getWizard();
		if (spBtn.getSelection()) {
			return wizard.getPage(IJobWizardDialogConstants.PAGE_NAME_SP_GENERAL);
		} else if (schedulerBtn.getSelection()) {
			return wizard.getPage(IJobWizardDialogConstants.PAGE_NAME_SCHEDULER_GENERAL);
		} else if (jobBtn.getSelection()) {
			return wizard.getPage(IJobWizardDialogConstants.PAGE_NAME_JOB_GENERAL);
		}
		
		// Falls back to the wizard's default page order when no button is selected.
		return super.getNextPage();
	}
}
