/*
 * Mutable record of one history row, with every field set and read through a matching setter and
 * getter and no checks; JobHistory extends it so that a whole-job row can also carry its step
 * rows.
 */
package com.norrolix.manager.model;

/**
 * One row of a job's run history: a run of the whole job (stepName empty) or of one of its steps.
 */
public class JobStepHistory {
	private String id;
	private String jobName;
	private String stepName;
	/**
	 * seqno and dscEpSeqNo are ints, so an unset value reads as 0 and cannot be told apart from a
	 * real 0.
	 */
	private int seqno;
	private int dscEpSeqNo;
	private String raftName;
	/**
	 * The start, end, log and actual start times are kept as strings exactly as supplied; nothing
	 * here parses or orders them.
	 */
	private String startTime;
	private String endTime;
	/**
	 * errCode and error are separate ints that both default to 0; errInfo keeps its message text
	 * separately.
	 */
	private int errCode;
	private String errInfo;
	/**
	 * The retry count reads 0 both when there were no retries and when the row was never filled.
	 */
	private int retryAttempts;
	/**
	 * Starts false, so a row built without this flag counts as not notified.
	 */
	private boolean hasNotified;
	private String owner;
	private String logDate;
	/**
	 * The status is free text, not a code; no allowed values are enforced here.
	 */
	private String status;
	private int error;
	private String actualStartDate;
	private String sessionId;
	private String additionalInfo;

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

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public int getSeqno() {
		return seqno;
	}

	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	public int getDscEpSeqNo() {
		return dscEpSeqNo;
	}

	public void setDscEpSeqNo(int dscEpSeqNo) {
		this.dscEpSeqNo = dscEpSeqNo;
	}

	public String getRaftName() {
		return raftName;
	}

	public void setRaftName(String raftName) {
		this.raftName = raftName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	public boolean isHasNotified() {
		return hasNotified;
	}

	public void setHasNotified(boolean hasNotified) {
		this.hasNotified = hasNotified;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getActualStartDate() {
		return actualStartDate;
	}

	public void setActualStartDate(String actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
