/*
 * Holds the page names shared by the job wizard classes. The type page routes by these names,
 * `JobWizard` looks pages up by them, and the dialog checks them to enable Back. Each value must
 * match the name its page is built with.
 */
package com.norrolix.manager.job;

public class IJobWizardDialogConstants {
	
	/**
	 * Used by `JobTypeSelectPage` as its own page name.
	 */
	public static final String PAGE_NAME_TYPE_SELECT = "TYPE_SELECT";
	public static final String PAGE_NAME_SP_GENERAL = "SP_GENERAL";
	public static final String PAGE_NAME_SP_STEP = "SP_STEP";
	public static final String PAGE_NAME_SP_SCHEDULE = "SP_SCHEDULE";
	public static final String PAGE_NAME_SP_RAFT = "SP_RAFT";
	public static final String PAGE_NAME_SP_DDL = "SP_DDL";
	public static final String PAGE_NAME_SCHEDULER_GENERAL = "SCHEDULER_GENERAL";
	public static final String PAGE_NAME_SCHEDULER_ACTION = "SCHEDULER_ACTION";
	public static final String PAGE_NAME_SCHEDULER_SCHEDULE = "SCHEDULER_SCHEDULE";
	public static final String PAGE_NAME_SCHEDULER_DDL = "SCHEDULER_DDL";
	public static final String PAGE_NAME_JOB_GENERAL = "JOB_GENERAL";
	public static final String PAGE_NAME_JOB_WHAT = "JOB_WHAT";
	public static final String PAGE_NAME_JOB_SCHEDULE = "JOB_SCHEDULE";
	public static final String PAGE_NAME_JOB_DDL = "JOB_DDL";
	
}
