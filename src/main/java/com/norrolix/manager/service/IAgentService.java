/*
 * Declares operations on database jobs, listed from three sources (getJobSPList, DBMS_SCHEDULER
 * and DBMS_JOB lists), each taking a query name and a flag for name ordering. Create, modify,
 * drop, execute and stop each pair a void action with a build…DDL method over the same Job that
 * returns a String. Enable and disable have no such pair. History and running status each offer a
 * count plus a list fetched by a from/to range.
 */
package com.norrolix.manager.service;

import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobRunningStatus;

import java.util.List;

/**
 * Agent服务类
 * 
 */
public interface IAgentService {
    public boolean isAgentEnableUserView();
    
    public List<Job> getJobSPList(String queryName, boolean isOrderAscendingByName);
    public List<Job> getJobDBMSSchedulerList(String queryName, boolean isOrderAscendingByName);
    public List<Job> getJobDBMSJobList(String queryName, boolean isOrderAscendingByName);

    public void createJob(Job job);
    public String buildJobCreateDDL(Job job);

    public void modifyJob(Job job);
    public String buildJobModifyDDL(Job job);

    public void dropJob(Job job);
    public String buildJobDropDDL(Job job);

    public String getJobDDL(Job job);

    public long getJobHistoryCount(Job job);
    public List<JobHistory> getJobHistory(Job job, long from, long to);
    public void clearJobHistory(Job specifiedJob);

    public void executeJob(Job job);
    public String buildExecuteJobDDL(Job job);

    public void stopJob(Job job);
    public String buildStopJobDDL(Job job);

    public void enableJob(Job job);
    public void disableJob(Job job);

    public long getJobRunningStatusCount(Job job);
    public JobRunningStatus getJobRunningStatus(Job job);
    public List<JobRunningStatus> getJobRunningStatusList(Job job, long from, long to);
}
