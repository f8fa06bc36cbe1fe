/*
 * Holds the settings of one scheduled job as a database object, with separate field groups for
 * stored-procedure jobs, DBMS scheduler jobs and DBMS job-package jobs, told apart by the numeric
 * type. Nearly all members are plain accessors, and the behaviour sits in three methods. toString
 * returns the raw id for TYPE_DBMS_JOB jobs and defers to the parent otherwise. The Job overload
 * of equals compares identity, status and notification settings. reset first lets the parent reset
 * itself and then copies the job settings from another Job into this one.
 */
package com.norrolix.manager.model;

/**
 * <p>
 * 说明： Job信息<br>
 * </p>
 */
public class Job extends DatabaseObject {

    public static final String JOB_AT_ALL_SP$ = "JOB_AT_ALL_SP$";

    public static final String RAFT_AT_ALL_SP$ = "RAFT_AT_ALL_SP$";

    /**
     * Values for the type field, and toString checks only TYPE_DBMS_JOB. A new Job has type 0,
     * which matches none of these three constants.
     */
    public static final int TYPE_SP_JOB = 1;

    public static final int TYPE_DBMS_SCHEDULER = 2;

    public static final int TYPE_DBMS_JOB = 3;

    // job type
    private int type;

    private String creatorName; // 创建者

    /**
     * -1 means no group has been set, and isDscEpSeqnoDefault tests for exactly this value, so a
     * real group id must never be -1.
     */
    private int dscEpSeqno = -1; // 数据守护组Id

    private String desc;

    /**
     * The email and net notification fields take part in equals(Job), unlike the Raft, user-view
     * and scheduler fields declared after them.
     */
    private boolean enableEmail;

    private String emailOptName;

    private int emailType;

    private boolean enableNet;

    private String netOptName;

    private int netType;

    private boolean enableRaft;

    private String raft;

    private boolean isUserView;

    // job_dbms
    public boolean isForce() {
        return force;
    }

    /**
     * The force and defer fields are declared further down with the job_dbms group. reset copies
     * both, but equals(Job) does not compare them.
     */
    public void setForce(boolean need_force) {
        this.force = need_force;
    }

    public boolean isDefer() {
        return defer;
    }

    public void setDefer(boolean defer) {
        this.defer = defer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creator) {
        this.creatorName = creator;
    }

    public int getDscEpSeqno() {
        return dscEpSeqno;
    }

    public void setDscEpSeqno(int dscEpSeqno) {
        this.dscEpSeqno = dscEpSeqno;
    }

    /**
     * Returns true only while dscEpSeqno still holds its initial -1. For example, it returns false
     * after setDscEpSeqno(0).
     */
    public boolean isDscEpSeqnoDefault() {
        if (this.dscEpSeqno == -1) {
            return true;
        } else {
            return false;
        }

    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String des) {
        this.desc = des;
    }

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public String getEmailOptName() {
        return emailOptName;
    }

    public void setEmailOptName(String emailOptName) {
        this.emailOptName = emailOptName;
    }

    public int getEmailType() {
        return emailType;
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public boolean isEnableNet() {
        return enableNet;
    }

    public void setEnableNet(boolean enableNet) {
        this.enableNet = enableNet;
    }

    public String getNetOptName() {
        return netOptName;
    }

    public void setNetOptName(String netOptName) {
        this.netOptName = netOptName;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public boolean isEnableRaft() {
        return enableRaft;
    }

    public void setEnableRaft(boolean enable_raft) {
        this.enableRaft = enable_raft;
    }

    public String getRaft() {
        return raft;
    }

    public void setRaft(String raft) {
        this.raft = raft;
    }

    public boolean isUserView() {
        return isUserView;
    }

    public void setUserView(boolean isUserView) {
        this.isUserView = isUserView;
    }

    // job_dbms
    private String jobType;

    private String action;

    private int numberOfArguements;

    /**
     * The dates and the repeat interval are kept as raw strings, and nothing in this class parses
     * or checks them.
     */
    private String startDate;

    private String endDate;

    private String repeatInterval;

    private boolean autoDrop;

    private String comments;

    // 快照强制刷新
    private boolean force;

    /*
     * 快照刷新出现数据不一致时,是否延迟作业执行的开关: 默认0(出错), 1(允许事务出现数据不一致而执行刷新作业)
     */
    private boolean defer;

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getNumberOfArguements() {
        return numberOfArguements;
    }

    public void setNumberOfArguements(int numberOfArguements) {
        this.numberOfArguements = numberOfArguements;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public boolean isAutoDrop() {
        return autoDrop;
    }

    public void setAutoDrop(boolean autoDrop) {
        this.autoDrop = autoDrop;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    // job_sp类型
    public static final int TYPE_PLSQL_BLOCK = 0;

    /**
     * The numeric and string forms pair up by position: 0 goes with PLSQL_BLOCK and 1 with
     * STORED_PROCEDURE. TYPE_PLSQL_STORED_PROCEDURE has the same value 1 as TYPE_SP_JOB, so the
     * two sets of codes must not be mixed in one field.
     */
    public static final int TYPE_PLSQL_STORED_PROCEDURE = 1;

    public static final String TYPE_PLSQL_BLOCK_STR = "PLSQL_BLOCK";

    public static final String TYPE_PLSQL_STORED_PROCEDURE_STR = "STORED_PROCEDURE";

    /**
     * These are flag and name pairs: isProgram goes with program, and isSchedule with schedule.
     * The setters are overloaded by argument type, so setProgram(true) and setProgram("x") write
     * different fields.
     */
    private boolean isProgram;

    private String program;

    private boolean isSchedule;

    private String schedule;

    public boolean isProgram() {
        return isProgram;
    }

    public void setProgram(boolean isProgram) {
        this.isProgram = isProgram;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public boolean isSchedule() {
        return isSchedule;
    }

    public void setSchedule(boolean isSchedule) {
        this.isSchedule = isSchedule;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /********************************** 数据层接口定义 **************************/

    // 作业执行内容
    private String what;

    // 下次执行时间
    private String nextDate;

    // 执行间隔
    private String interval;

    private boolean submit;

    private boolean noParse;

    private int instance;

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public boolean isNoParse() {
        return noParse;
    }

    public void setNoParse(boolean noParse) {
        this.noParse = noParse;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    /**
     * This is an overload taking Job, not an override of Object.equals, so callers typed as Object
     * and hash-based collections never reach it. obj must be non-null because its fields are read
     * directly. Each text field goes through the inherited two-argument equals helper, and
     * primitives are compared with ==.
     */
    public boolean equals(Job obj) {
        return equals(this.desc, obj.desc) && equals(this.emailOptName, obj.emailOptName) && this.emailType == obj.emailType && this.enable == obj.enable
                && this.enableEmail == obj.enableEmail && this.enableNet == obj.enableNet && equals(this.netOptName, obj.netOptName)
                && this.netType == obj.netType && equals(obj.createDate, this.createDate) && equals(obj.id, this.id) && equals(obj.name, this.name)
                && this.valid == obj.valid;
    }

    @Override
    public String toString() {
        // DBMS_JOB jobs show as their bare id, while every other type uses the parent's text.
        if (type == TYPE_DBMS_JOB) {
            return id;
        } else {
            return super.toString();
        }
    }

    @Override
    public void reset(DatabaseObject dbobj) {
        // The parent resets its own state first. Only after that does this method fill in the
        // Job-specific fields.
        super.reset(dbobj);
        // The cast throws ClassCastException when dbobj is not a Job, so callers must pass a Job.
        Job job = (Job) dbobj;
        this.setType(job.getType());
        this.setDscEpSeqno(job.getDscEpSeqno());
        this.setDesc(job.getDesc());
        this.setEnableEmail(job.isEnableEmail());
        this.setEmailOptName(job.getEmailOptName());
        this.setEmailType(job.getEmailType());
        this.setEnableNet(job.isEnableNet());
        this.setNetOptName(job.getNetOptName());
        this.setNetType(job.getNetType());
        this.setEnableRaft(job.isEnableRaft());
        this.setRaft(job.getRaft());
        this.setUserView(job.isUserView());
        // Both overloads are called on purpose: the boolean call copies the flag and the String
        // call copies the name. The same holds for the two setSchedule calls below.
        this.setProgram(job.isProgram());
        this.setProgram(job.getProgram());
        this.setJobType(job.getJobType());
        this.setAction(job.getAction());
        this.setNumberOfArguements(job.getNumberOfArguements());
        this.setSchedule(job.isSchedule());
        this.setSchedule(job.getSchedule());
        this.setStartDate(job.getStartDate());
        this.setEndDate(job.getEndDate());
        this.setRepeatInterval(job.getRepeatInterval());
        this.setAutoDrop(job.isAutoDrop());
        this.setComments(job.getComments());
        this.setForce(job.isForce());
        this.setDefer(job.isDefer());
        this.setSubmit(job.isSubmit());
        this.setWhat(job.getWhat());
        this.setNextDate(job.getNextDate());
        this.setInterval(job.getInterval());
        this.setNoParse(job.isNoParse());
        this.setInstance(job.getInstance());
    }
}
