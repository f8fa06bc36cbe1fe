/*
 * Handles job requests for three kinds of database job: stored-procedure jobs, DBMS_SCHEDULER jobs
 * and DBMS_JOB jobs. Each request checks the job's type and forwards it to the matching IAgentDao
 * method. Some operations share one DAO method between the stored-procedure and DBMS_JOB kinds,
 * such as history, running status, enable and disable, while DBMS_SCHEDULER has its own. In the
 * methods that dispatch on type, a value matching none of the three yields an empty string, zero
 * or an empty list, or does nothing.
 */
package com.norrolix.manager.service.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.service.IAgentService;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理接口实现类
 */
@Service
public class AgentService implements IAgentService {

	/**
	 * The DAO is obtained once when the service is constructed and shared by every call; the
	 * service keeps no other state.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	@Override
	public boolean isAgentEnableUserView() {
		return agentDao.isAgentEnableUserView();
	}

	@Override
	public List<Job> getJobSPList(String symbol, boolean name) {
		List<Job> jobList = new ArrayList<Job>();
		// The user-view flag is read on every call rather than cached, then passed to getJobs.
		boolean agentEnableUserView = agentDao.isAgentEnableUserView();
		List<Job> tempList = agentDao.getJobs(symbol, name, agentEnableUserView);
		// Jobs from getJobs are filtered here so only TYPE_SP_JOB entries are kept; a null or
		// empty result gives a new empty list rather than null.
		if (tempList == null || tempList.size() == 0) {
			return jobList;
		} else {
			for (Job job : tempList) {
				if (job.getType() == Job.TYPE_SP_JOB) {
					jobList.add(job);
				}
			}
			return jobList;
		}
	}

	@Override
	public List<Job> getJobDBMSSchedulerList(String symbol, boolean name) {
		// Any exception from the scheduler query is swallowed and an empty list returned, so
		// callers cannot tell a failure from having no scheduler jobs.
		try {
			return agentDao.getJobsDBMSScheduler(symbol, name);
		} catch (Exception e) {
			return new ArrayList<Job>();
		}
	}

	@Override
	public List<Job> getJobDBMSJobList(String symbol, boolean name) {
		List<Job> jobList = new ArrayList<Job>();
		boolean agentEnableUserView = agentDao.isAgentEnableUserView();
		// This uses the same query and flag as getJobSPList; only the type filter differs, keeping
		// TYPE_DBMS_JOB entries.
		List<Job> tempList = agentDao.getJobs(symbol, name, agentEnableUserView);
		if (tempList == null || tempList.size() == 0) {
			return jobList;
		} else {
			for (Job job : tempList) {
				if (job.getType() == Job.TYPE_DBMS_JOB) {
					jobList.add(job);
				}
			}
			return jobList;
		}
	}

	@Override
	public void createJob(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {

		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.createJobDBMSSchduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			agentDao.createJobDBMSJob(job);
		}
	}

	@Override
	public String buildJobCreateDDL(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {

		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			return agentDao.buildJobCreateDDLDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return agentDao.buildJobCreateDDLDBMSJob(job, false);
		}
		return "";
	}

	@Override
	public void modifyJob(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {

		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {

		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			agentDao.modifyJobDBMSJob(job);
		}
	}

	@Override
	public String buildJobModifyDDL(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {

		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {

		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return agentDao.buildJobModifyDDLDBMSJob(job);
		}
		return "";
	}

	@Override
	public void dropJob(Job job) {
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			agentDao.dropJob(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.dropJobDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			agentDao.dropJobDBMSJob(job);
		}
	}

	@Override
	public String buildJobDropDDL(Job job) {
		String jobDropDDL = "";
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			jobDropDDL = agentDao.buildJobDropDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			jobDropDDL = agentDao.buildJobDropDDLDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			jobDropDDL = agentDao.buildJobDropDDLDBMSJob(job);
		}
		return jobDropDDL;
	}

	@Override
	public String getJobDDL(Job job) {
		String jobDDL = "";

		if ((job.getType() == Job.TYPE_SP_JOB)) {
			jobDDL = agentDao.getJobDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			jobDDL = agentDao.getJobDDLDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			jobDDL = agentDao.getJobDDLDBMSJob(job);
		}
		return jobDDL;
	}

	@Override
	public long getJobHistoryCount(Job job) {
		long count = 0;
		// Stored-procedure and DBMS_JOB jobs share getJobHistoryCount, and only DBMS_SCHEDULER
		// jobs use a separate count query.
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			count = agentDao.getJobHistoryCount(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			count = agentDao.getJobHistoryCountDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			count = agentDao.getJobHistoryCount(job);
		}
		return count;
	}

	@Override
	public List<JobHistory> getJobHistory(Job job, long pageSize, long curPageNumber) {
		List<JobHistory> jobHistoryList = new ArrayList<JobHistory>();
		// The split is the same as in getJobHistoryCount; pageSize and curPageNumber are passed
		// through unchanged.
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			jobHistoryList = agentDao.getJobHistory(job, pageSize, curPageNumber);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			jobHistoryList = agentDao.getJobHistoryDBMSScheduler(job, pageSize, curPageNumber);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			jobHistoryList = agentDao.getJobHistory(job, pageSize, curPageNumber);
		}

		return jobHistoryList;
	}

	@Override
	public void clearJobHistory(Job job) {
		// Unlike the other operations, clearing history is not split by job type; every kind goes
		// to the same DAO method.
		agentDao.clearJobHistory(job);
	}

	@Override
	public void executeJob(Job job) {
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			agentDao.executeJobSP(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.executeJobDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			agentDao.executeJobDBMSJob(job);
		}

	}

	@Override
	public void stopJob(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {
			agentDao.stopJobSP(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.stopJobDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			agentDao.stopJobDBMSJob(job);
		}

	}

	@Override
	public String buildExecuteJobDDL(Job job) {
		// Each of the three types has its own execute-statement builder here, unlike enable and
		// disable.
		if (job.getType() == Job.TYPE_SP_JOB) {
			return agentDao.buildExecuteJobSPDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			return agentDao.buildExecuteJobDBMSSchedulerDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return agentDao.buildExecuteJobDBMSJobDDL(job);
		}
		return "";
	}

	@Override
	public String buildStopJobDDL(Job job) {
		if (job.getType() == Job.TYPE_SP_JOB) {
			return agentDao.buildStopJobSPDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			return agentDao.buildStopJobDBMSSchedulerDDL(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			return agentDao.buildStopJobDBMSJobDDL(job);
		}
		return "";
	}

	@Override
	public void enableJob(Job job) {
		// Stored-procedure and DBMS_JOB jobs are enabled through one shared DAO method; disableJob
		// below uses the same split.
		if ((job.getType() == Job.TYPE_SP_JOB) || (job.getType() == Job.TYPE_DBMS_JOB)) {
			agentDao.enableJob(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.enableJobDBMSScheduler(job);
		}

	}

	@Override
	public void disableJob(Job job) {
		if ((job.getType() == Job.TYPE_SP_JOB) || (job.getType() == Job.TYPE_DBMS_JOB)) {
			agentDao.disableJob(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			agentDao.disableJobDBMSScheduler(job);
		}

	}

	@Override
	public long getJobRunningStatusCount(Job job) {
		long count = 0;
		// Counting follows the same split as history: one shared query for stored-procedure and
		// DBMS_JOB jobs, a separate one for DBMS_SCHEDULER.
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			count = agentDao.getJobRunningStatusCount(job);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			count = agentDao.getJobRunningStatusCountDBMSScheduler(job);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			count = agentDao.getJobRunningStatusCount(job);
		}
		return count;
	}

	@Override
	public JobRunningStatus getJobRunningStatus(Job job) {
		// Both paging arguments are passed as -1 and only the first entry of the result is
		// returned; a null or empty list, including one for an unrecognized type, gives null.
		List<JobRunningStatus> jobRunningStatusList = getJobRunningStatusList(job, -1, -1);
		if (jobRunningStatusList != null && jobRunningStatusList.size() > 0) {
			return jobRunningStatusList.get(0);
		}
		return null;
	}

	@Override
	public List<JobRunningStatus> getJobRunningStatusList(Job job, long pageSize, long curPageNumber) {
		// The list starts empty so an unrecognized type returns it rather than null; a DAO result
		// replaces it as is, so a null from the DAO would be returned unchanged.
		List<JobRunningStatus> statusList = new ArrayList<JobRunningStatus>();
		if ((job.getType() == Job.TYPE_SP_JOB)) {
			statusList = agentDao.getJobRunningStatusList(job, pageSize, curPageNumber);
		} else if (job.getType() == Job.TYPE_DBMS_SCHEDULER) {
			statusList = agentDao.getJobRunningStatusListDBMSScheduler(job, pageSize, curPageNumber);
		} else if (job.getType() == Job.TYPE_DBMS_JOB) {
			statusList = agentDao.getJobRunningStatusList(job, pageSize, curPageNumber);
		}
		return statusList;
	}
}
