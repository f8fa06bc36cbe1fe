package com.norrolix.manager.model;

import java.util.List;

/**
 * The history row of a job run, with the rows of its steps.
 */
public class JobHistory extends JobStepHistory {
	/**
	 * Step rows of this run. The inherited fields describe the job run itself.
	 */
	private List<JobStepHistory> stepList;

	public List<JobStepHistory> getStepList() {
		return stepList;
	}

	public void setStepList(List<JobStepHistory> stepList) {
		this.stepList = stepList;
	}
}
