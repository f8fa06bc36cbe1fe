/*
 * Creates or modifies a job through a wizard whose pages all share one `JobMetaData`. The
 * constructor picks create or modify from whether the job has an id, and loads raft names in one
 * session mode. `addPages` adds the type page first, then the page sets the agent supports.
 * `getStartingPage` skips the type page when the job already has a known type. `performFinish`
 * hands the work to the `service` of the DDL page that matches the temporary job's type.
 */
package com.norrolix.manager.job;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.job.dbmsjob.JobDDLPage;
import com.norrolix.manager.job.dbmsjob.JobGeneralPage;
import com.norrolix.manager.job.dbmsjob.JobSchedulePage;
import com.norrolix.manager.job.dbmsjob.JobWhatPage;
import com.norrolix.manager.job.dbmsschedule.ScheduleActionPage;
import com.norrolix.manager.job.dbmsschedule.ScheduleDDLPage;
import com.norrolix.manager.job.dbmsschedule.ScheduleGeneralPage;
import com.norrolix.manager.job.dbmsschedule.ScheduleSchedulePage;
import com.norrolix.manager.job.spjob.SPDDLPage;
import com.norrolix.manager.job.spjob.SPGeneralPage;
import com.norrolix.manager.job.spjob.SPRaftPage;
import com.norrolix.manager.job.spjob.SPSchedulePage;
import com.norrolix.manager.job.spjob.SPStepPage;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.wizard.IWizardPage;

public class JobWizard extends CommonWizard {
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	/**
	 * Holds the job, the temporary job, the action type and, in the raft mode, the raft names.
	 */
	private JobMetaData metaData = new JobMetaData();
	/**
	 * Computed once in the constructor; it decides both whether raft names load and whether the
	 * raft page is added.
	 */
	private boolean isDpcModeSp;

	public JobWizard(Job job) {
		metaData.setJob(job);
		// action type 1: create, 2: modify
		if (!StringUtil.isEmpty(metaData.getJob().getId())) {
			metaData.setActionType(2);
			setWindowTitle(Messages.getMessage("manager.job.jobwizard.title.job_modify"));
		} else {
			metaData.setActionType(1);
			setWindowTitle(Messages.getMessage("manager.job.jobwizard.title.job_create"));
		}
		
		Session session = SessionContext.currentSession();
		// Both conditions must hold: the session must report DPC and the mode value must be 3.
		isDpcModeSp = session.isDpc() && session.getDpcMode() == 3;
		if (isDpcModeSp) {
			metaData.setRaftNameList(agentDao.getRaftNameList());
		}
		
		setAboutAvailable(false);
		setHelpAvailable(false);
	}
	
	public void addPages() {
		// The type page's constructor sets the temporary job, so this must run before
		// `performFinish` reads `getTempJob()`.
		addPage(new JobTypeSelectPage(this));
		if (agentDao.isAgentEnableDBMSScheduler()) {
			addPage(new ScheduleGeneralPage(this));
			addPage(new ScheduleActionPage(this));
			addPage(new ScheduleSchedulePage(this));
			addPage(new ScheduleDDLPage(this));
		}
		// SP and DBMS job pages share one capability flag, the same one that enables those two
		// buttons on the type page.
		if (agentDao.isAgentEnableSPAndDBMSJob()) {
			addPage(new SPGeneralPage(this));
			addPage(new SPStepPage(this));
			addPage(new SPSchedulePage(this));
			if (isDpcModeSp) {
				// Added only in the raft mode, between the SP schedule and DDL pages.
				addPage(new SPRaftPage(this));
			}
			addPage(new SPDDLPage(this));
			
			addPage(new JobGeneralPage(this));
			addPage(new JobWhatPage(this));
			addPage(new JobSchedulePage(this));
			addPage(new JobDDLPage(this));
		}
	}

	public IWizardPage getStartingPage() {
		// An existing job starts straight on its own general page; a type matching none of the
		// three falls back to the default, which is the first page added.
		if (metaData.getJob().getType() == Job.TYPE_SP_JOB) {
			return (SPGeneralPage)getPage(IJobWizardDialogConstants.PAGE_NAME_SP_GENERAL);
		} else if (metaData.getJob().getType() == Job.TYPE_DBMS_SCHEDULER) {
			return (ScheduleGeneralPage)getPage(IJobWizardDialogConstants.PAGE_NAME_SCHEDULER_GENERAL);
		} else if (metaData.getJob().getType() == Job.TYPE_DBMS_JOB) {
			return (JobGeneralPage)getPage(IJobWizardDialogConstants.PAGE_NAME_JOB_GENERAL);
		}
		return super.getStartingPage();
	}

	public boolean performFinish() {
		try {
			// Chooses by the temporary job's type, which the type page sets or which, on create,
			// is copied from the job itself.
			if (metaData.getTempJob().getType() == Job.TYPE_SP_JOB) {
				return ((SPDDLPage)getPage(IJobWizardDialogConstants.PAGE_NAME_SP_DDL)).service();
			} else if (metaData.getTempJob().getType() == Job.TYPE_DBMS_SCHEDULER) {
				return ((ScheduleDDLPage)getPage(IJobWizardDialogConstants.PAGE_NAME_SCHEDULER_DDL)).service();
			} else if (metaData.getTempJob().getType() == Job.TYPE_DBMS_JOB) {
				return ((JobDDLPage)getPage(IJobWizardDialogConstants.PAGE_NAME_JOB_DDL)).service();
			}
		} catch (Exception e) {
			// The error message depends on create or modify. Returning false keeps the wizard
			// open, as JFace does when finish fails.
			if (1 == metaData.getActionType()) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.job.jobwizard.error.job_create_fail"), e);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.job.jobwizard.error.job_modify_fail"), e);
			}
			return false;
		}
		
		// A type matching none of the three closes the wizard without calling any service.
		return true;
	}

	/**
	 * Cancel closes at once, with no confirmation.
	 */
	public boolean performCancel() {
		return true;
	}
	
	public void dispose() {
		super.dispose();
	}
	
	public JobMetaData getJobMetaData() {
		return metaData;
	}
}
