/*
 * Declares data access for a job-scheduling agent: capability checks, setup and teardown, agent
 * configuration, and CRUD for jobs, alerts, operators, job steps and schedules. Jobs come in three
 * families: the default calls, a DBMS-job variant and a DBMS-scheduler variant. Most mutating
 * calls have a build counterpart that returns the statement text as a String or List<String>
 * instead of returning nothing. Listings come in an unpaged form and a paged form taking start,
 * count and ordering, and each paged form has a count method taking the same filters.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertHistory;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IAgentDao {

	/**
	 * Four separate flags: one general, plus one each for the DBMS-job family, user views and the
	 * DBMS-scheduler family.
	 */
	public boolean isAgentEnable();
	public boolean isAgentEnableSPAndDBMSJob();
	public boolean isAgentEnableUserView();
	public boolean isAgentEnableDBMSScheduler();
	
	/**
	 * fillAgent returns nothing, so anything it loads can only reach the caller through the passed
	 * Agent.
	 */
	public void fillAgent(Agent agent);
	/**
	 * Init and clear calls exist in matching pairs for the general agent and for each of the two
	 * variants.
	 */
	public void initAgent();
	public void initAgentSPAndDBMSJob();
	public void initAgentDBMSScheduler();
	public void clearAgent();
	public void clearAgentSPAndDBMSJob();
	public void clearAgentDBMSScheduler();
	/**
	 * Takes the original agent and then the edited one. buildAgentConfigDDL takes the same pair in
	 * the same order and returns a single String.
	 */
	public void configAgent(Agent originAgent,Agent agent);
	public String buildAgentConfigDDL(Agent originAgent,Agent agent);
	
	/**
	 * Filters by schema name and two flags. The paged overload adds start, count, an OrderByObject
	 * and a descending flag, and getJobCount takes the same three filters for computing page
	 * totals.
	 */
	public List<Job> getJobs(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole);
	public List<Job> getJobs(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole,long start,long count,OrderByObject orderByObject,boolean isDescend);
	public long getJobCount(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole);
	/**
	 * Steps and schedules are each passed as an add list plus a separate filtered add list.
	 * buildJobCreateDDL takes identical arguments and returns several statements as a
	 * List<String>.
	 */
	public void createJob(Job job,List<JobStep> addList, List<JobStep> filterAddList,
			List<JobSchedule> addScheduleList,List<JobSchedule> filterAddScheduleList);
	public List<String> buildJobCreateDDL(Job job,List<JobStep> addList, List<JobStep> filterAddList,
			List<JobSchedule> addScheduleList,List<JobSchedule> filterAddScheduleList);
	/**
	 * Takes the new job first, then the original, then add and delete lists for steps and
	 * schedules. The build variant keeps the same order.
	 */
	public void modifyJob(Job job,Job originJob,List<JobStep> addList, List<JobStep> deleteList,
			List<JobSchedule> addScheduleList,List<JobSchedule> deleteScheduleList);
	public List<String> buildJobModifyDDL(Job job,Job originJob,List<JobStep> addList, List<JobStep> deleteList,
			List<JobSchedule> addScheduleList,List<JobSchedule> deleteScheduleList);
	/**
	 * Drop, DDL retrieval, history paging, execute and stop each take only the Job, so the Job
	 * must carry whatever identifies it.
	 */
	public void dropJob(Job job) ;
	public String buildJobDropDDL(Job job);
	public String getJobDDL(Job job);
	public long getJobHistoryCount(Job job);
	public List<JobHistory> getJobHistory(Job job,long start,long count);
	public void clearJobHistory(Job job);
	public void executeJobSP(Job job);
	public String buildExecuteJobSPDDL(Job job);
	public void stopJobSP(Job job);
	public String buildStopJobSPDDL(Job job);
	/**
	 * Enable and disable have no build counterpart in this interface.
	 */
	public void enableJob(Job job);
	public void disableJob(Job job);
	
	public List<String> getProgramNameList();
	public List<String> getScheduleNameList();
	
	
	/**
	 * Unlike jobs, the paged alert overload has no descending flag, so ordering comes from the
	 * OrderByObject alone.
	 */
	public List<Alert> getAlerts(String schemaName,boolean enableUserView);
	public List<Alert> getAlerts(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole,long start,long count,OrderByObject orderByObject);
	public long getAlertCount(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole);
	public void createAlert(Alert alert,List<AlertNotify> addNotifyList);
	public List<String> buildAlertCreateDDL(Alert alert,List<AlertNotify> addNotifyList);
	/**
	 * Watch the argument order: modifyAlert takes the new alert first, while buildAlertModifyDDL
	 * takes the original first. The two calls are not interchangeable by position.
	 */
	public void modifyAlert(Alert alert,Alert originAlert,List<AlertNotify> addNotifyList, List<AlertNotify> deleteNotifyList);
	public List<String> buildAlertModifyDDL(Alert originAlert,Alert alert,List<AlertNotify> addNotifyList, List<AlertNotify> deleteNotifyList);
	public void dropAlert(Alert alert);
	
	/**
	 * Notify entries can also be read, added and dropped one at a time per alert, apart from the
	 * lists passed to create and modify.
	 */
	public List<AlertNotify> getAlertNotify(Alert alert);
	public void addAlertNotify(Alert alert,AlertNotify notify);
	public void dropAlertNotify(Alert alert,AlertNotify notify);
	
	public List<AlertHistory> getAlertHistory(Alert alert,long start,long count);
	public long getAlertHistoryCount(Alert alert);
	public void clearAlertHistory(Alert alert);
	
	public List<Operator> getOperators(String schemaName,boolean enableUserView);
	public List<Operator> getOperators(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole,long start,long count,OrderByObject orderByObject);
	public long getOperatorCount(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole);
	/**
	 * Operator builders return one statement each as a String. Both modify calls take the new
	 * operator before the original.
	 */
	public void createOperator(Operator operator);
	public String buildOperatorCreateDDL(Operator operator);
	public void modifyOperator(Operator operator,Operator originOperator);
	public String buildOperatorModifyDDL(Operator operator,Operator originOperator);
	public void dropOperator(Operator operator);
	
	public List<JobStep> getJobSteps(Job job);
	/**
	 * Step and schedule counts filter by program or schedule name plus retry and email flags. Of
	 * the two, only schedules have a paged list with these filters.
	 */
	public long getJobStepCount(String schemaName,boolean enableUserView, boolean isAgentAdministratorRole, String program, boolean retryEnable, boolean emailEnable);
	public List<JobSchedule> getJobSchedules(Job job);
	public List<JobSchedule> getJobSchedules(String schemaName,boolean enableUserView, boolean isAgentAdministratorRole, String schedule, boolean retryEnable, boolean emailEnable,long start,long count);
	public long getJobScheduleCount(String schemaName,boolean enableUserView, boolean isAgentAdministratorRole, String schedule, boolean retryEnable, boolean emailEnable);
	
	/**
	 * SP_DBMS_JOB
	 */
	public void createJobDBMSJob(Job job);
	
	/**
	 * The builder takes a broken flag that createJobDBMSJob has no argument for.
	 */
	public String buildJobCreateDDLDBMSJob(Job job,boolean broken);
	
	/**
	 * Drop builders for alerts and operators, each returning one String.
	 */
	public String buildAlertDropDDL(Alert alert);
	
	public String buildOperatorDropDDL(Operator operator);

	/**
	 * SP_DBMS_SCHEDULER
	 */

	public List<Job> getJobsDBMSScheduler(String schemaName,boolean enableUserView);
	/**
	 * The scheduler family mirrors the default job calls. Its paged listing has no descending
	 * flag, and there is no scheduler-specific job count.
	 */
	public List<Job> getJobsDBMSScheduler(String schemaName,boolean enableUserView,boolean isAgentAdministratorRole,long start,long count,OrderByObject orderByObject);
	public void createJobDBMSSchduler(Job job);
	public String buildJobCreateDDLDBMSScheduler(Job job);
	public void dropJobDBMSScheduler(Job job);
	public String buildJobDropDDLDBMSScheduler(Job job);
	public String getJobDDLDBMSScheduler(Job job);
	public long getJobHistoryCountDBMSScheduler(Job job);
	public List<JobHistory> getJobHistoryDBMSScheduler(Job job,long start,long count);
	public void executeJobDBMSScheduler(Job job);
	public String buildExecuteJobDBMSSchedulerDDL(Job job);
	public void stopJobDBMSScheduler(Job job);
	public String buildStopJobDBMSSchedulerDDL(Job job);
	public void enableJobDBMSScheduler(Job job);
	public void disableJobDBMSScheduler(Job job);
	/**
	 * Running-status lists are paged by start and count in both the default and scheduler forms,
	 * and each form has its own count.
	 */
	public long getJobRunningStatusCount(Job job);
	public List<JobRunningStatus> getJobRunningStatusList(Job job,long start,long count);
	public long getJobRunningStatusCountDBMSScheduler(Job job);
	public List<JobRunningStatus> getJobRunningStatusListDBMSScheduler(Job job,long start,long count);
	
	/**
	 * Renaming takes the job and the new name, and has no build counterpart.
	 */
	public void renameJob(Job job, String newName);

	public String buildJobDropDDLDBMSJob(Job job);

	public List<String> getRaftNameList();

	public String buildExecuteJobDBMSJobDDL(Job job);

	public String buildStopJobDBMSJobDDL(Job job);
	
	public void executeJobDBMSJob(Job job);

	public void stopJobDBMSJob(Job job);

	/**
	 * Modifying a DBMS job takes only the Job, unlike modifyJob, which also needs the original and
	 * the change lists.
	 */
	public void modifyJobDBMSJob(Job job);

	public String buildJobModifyDDLDBMSJob(Job job);
	
	public void dropJobDBMSJob(Job job);

	public String getJobDDLDBMSJob(Job job);
	
	/**
	 * A capability check separate from the enable flags above.
	 */
	public boolean hasSP_ADD_JOB_STEP_EX();
	
}
