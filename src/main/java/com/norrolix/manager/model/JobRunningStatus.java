/*
 * A serializable snapshot of one job's run state: whether it is enabled, whether it is idle or
 * running, how its last run ended, its last, current and next run times, and two timing figures.
 * Unlike the other job classes it does not extend DatabaseObject, so it carries its own id and job
 * name. Every member is a plain field with accessors, and no value is checked or derived here.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * <p>
 * 说明： Job运行状态<br>
 * </p>
 */
public class JobRunningStatus implements Serializable {
    private static final long serialVersionUID = -3194347548137988765L;

    /**
     * These are the values for status. A new object starts at 0, which means idle.
     */
    public static final int RUNNING_STATUS_IDLE = 0;
    
    public static final int RUNNING_STATUS_RUNNING = 1;

    private String id;

    private String jobName;

    private boolean enable;

    private int status;

    private boolean lastExecResult;

    /**
     * The run times are kept as already formatted strings, so no date arithmetic or ordering is
     * done on them here.
     */
    private String lastExecTime;
    
    private String thisExecTime;

    private String nextExecTime;

    /**
     * Durations are held as doubles, and this class does not fix their unit.
     */
    private double totalTime;

    private double elapsedTime;

    // job_dbms
    private long sessionId;
    /**
     * sessionId and instance belong to job_dbms jobs. For other job types they stay at 0 unless a
     * caller sets them.
     */
    private int instance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLastExecResult() {
        return lastExecResult;
    }

    public void setLastExecResult(boolean lastExecResult) {
        this.lastExecResult = lastExecResult;
    }

    public String getLastExecTime() {
        return lastExecTime;
    }

    public void setLastExecTime(String lastExecTime) {
        this.lastExecTime = lastExecTime;
    }

    public String getThisExecTime() {
        return thisExecTime;
    }

    public void setThisExecTime(String thisExecTime) {
        this.thisExecTime = thisExecTime;
    }

    public String getNextExecTime() {
        return nextExecTime;
    }

    public void setNextExecTime(String nextExecTime) {
        this.nextExecTime = nextExecTime;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public double getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(double elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

}
