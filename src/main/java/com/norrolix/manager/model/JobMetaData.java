/*
 * Bundles one job under edit with its steps, its schedules and a list of Raft names. Each list is
 * held twice, once under an org prefix and once without, and a second Job and an int action code
 * sit beside them. The class only stores references: each getter returns the very list object it
 * was given, so a change made through a getter is seen by every holder of that list.
 */
package com.norrolix.manager.model;

import java.util.List;

/**
 * <p>
 * 说明： 任务数据容器，用于封装任务数据，暂存任务用户更改<br>
 * </p>
 */
public class JobMetaData extends DatabaseObject {
    
    private static final long serialVersionUID = -8709548899671415708L;

    private int actionType;
    
    private Job job;

    /**
     * Nothing here copies job into tempJob or back. The two stay apart only if callers pass
     * distinct Job instances.
     */
    private Job tempJob;

    private List<JobStep> orgSteps;

    private List<JobStep> steps;

    private List<JobSchedule> orgSches;

    private List<JobSchedule> sches;

    private List<String> raftNameList;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Job getTempJob() {
        return tempJob;
    }

    public void setTempJob(Job tempJob) {
        this.tempJob = tempJob;
    }

    public List<JobStep> getOrgSteps() {
        return orgSteps;
    }

    public void setOrgSteps(List<JobStep> orgSteps) {
        this.orgSteps = orgSteps;
    }

    public List<JobStep> getSteps() {
        return steps;
    }

    public void setSteps(List<JobStep> steps) {
        this.steps = steps;
    }

    public List<JobSchedule> getOrgSches() {
        return orgSches;
    }

    public void setOrgSches(List<JobSchedule> orgSches) {
        this.orgSches = orgSches;
    }

    public List<JobSchedule> getSches() {
        return sches;
    }

    public void setSches(List<JobSchedule> sches) {
        this.sches = sches;
    }

    public List<String> getRaftNameList() {
        return raftNameList;
    }

    public void setRaftNameList(List<String> raftNameList) {
        this.raftNameList = raftNameList;
    }

}
