/*
 * Describes one step of a job: its kind, the command it runs, what to do after success or failure,
 * its retry count and interval, and where its output log goes, along with a link to the owning
 * Job. clone and equals(JobStep) work over the same fields, so a step and its clone line up field
 * for field. The job link is copied in the same partial way as in JobSchedule. The many constants
 * give backup option codes, option key strings and two separator strings.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * <p>
 * 说明： Job步骤信息<br>
 * </p>
 */
@SuppressWarnings("serial")
public class JobStep extends DatabaseObject implements Cloneable, Serializable {
    private Job job;

    private String desc;

    private int type;

    /**
     * Step kinds for the type field. The values skip 1, so a stored 1 matches none of these
     * constants.
     */
    public final static int TYPE_SQL = 0;

    public final static int TYPE_REBUILD = 2;

    public final static int TYPE_STATISTIC = 3;

    public final static int TYPE_DTS = 4;

    public final static int TYPE_BAKUP_WITH_LOG = 5;

    public final static int TYPE_BACKUPSET = 6;

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    // 行为: 0 表示转到步骤, 1 表示成功, 2 表示失败

    private int succAction;

    /**
     * failAction uses the same 0/1/2 codes as succAction. It pairs with failNextStep in the same
     * way that succAction pairs with succNextStep.
     */
    private int failAction;

    //重试次数
    private int retryAttempts;

    //重试间隔时间
    private int retryInterval;

    //日志文件路径
    private String outputFilePath;

    //是否追加
    private boolean appendFlag;

    //执行成功跳到哪一步
    private String succNextStep;

    //执行失败跳到哪一步
    private String failNextStep;

    public int getSuccAction() {
        return succAction;
    }

    public void setSuccAction(int action) {
        this.succAction = action;
    }

    public int getFailAction() {
        return failAction;
    }

    public void setFailAction(int action) {
        this.failAction = action;
    }

    public int getRetryAttempts() {
        return retryAttempts;
    }

    public void setRetryAttempts(int retryAttempts) {
        this.retryAttempts = retryAttempts;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public boolean isAppendFlag() {
        return appendFlag;
    }

    public void setAppendFlag(boolean appendFlag) {
        this.appendFlag = appendFlag;
    }

    public String getSuccNextStep() {
        return succNextStep;
    }

    public void setSuccNextStep(String succNextStep) {
        this.succNextStep = succNextStep;
    }

    public String getFailNextStep() {
        return failNextStep;
    }

    public void setFailNextStep(String failNextStep) {
        this.failNextStep = failNextStep;
    }

    // 对应job_dbms类型的信息
    public static final int BAK_TYPE_FULL = 0;
    /**
     * These are the backup type codes, and the values skip 2.
     */
    public static final int BAK_TYPE_INCR = 1;
    public static final int BAK_TYPE_ARCH = 3;
    public static final int BAK_TYPE_INCR_CUMU = 4;

    // 备份方式
    public static final int BAK_UNCOMPRESS = 0;
    public static final int BAK_COMPRESS = 1;

    // 使用归档或联机日志
    public static final int BAK_WITH_LOG = 0;
    public static final int BAK_WITHOUT_LOG = 1;

    // 备份后是否删除归档
    public static final int BAK_NOTDEL_ARCH = 0;
    public static final int BAK_DELETE_ARCH = 1;

    public static final int BAK_UNPARA = 0;
    public static final int BAK_PARA = 1;

    // 标识的str
    public static final String BK_CMD_SEP_1 = ",";
    public static final String BK_CMD_SEP_2 = "|";

    /**
     * These are option key strings. WITHOUT_LOG_STR and DELETE_INPUT_STR each contain a space, so
     * splitting text on whitespace would break them into two words.
     */
    public static final String BAK_TYPE_STR = "BAK_TYPE";
    public static final String BAK_NAME_STR = "BAK_NAME";
    public static final String COMPRESSED_STR = "COMPRESSED";
    public static final String WITHOUT_LOG_STR = "WITHOUT LOG";
    public static final String DELETE_INPUT_STR = "DELETE INPUT";
    public static final String PARALLEL_STR = "PARALLEL";
    public static final String MAXPIECESIZE_STR = "MAXPIECESIZE";
    public static final String BAK_DIR_STR = "BAK_DIR";
    public static final String BAK_PATH_STR = "BAK_PATH";
    public static final String READ_SPEED_STR = "READ_SPEED";
    public static final String WRITE_SPEED_STR = "WRITE_SPEED";

    // 克隆 jobstep 对象
    @Override
    public Object clone() {
        // The copy is made with the constructor rather than super.clone, so any DatabaseObject
        // field not assigned below keeps its default in the copy.
        JobStep obj = new JobStep();

        // The two next-step names are copied by reference, while the other text fields get new
        // String instances. Both ways leave the copy with the same text.
        obj.succNextStep = this.succNextStep;
        obj.failNextStep = this.failNextStep;
        obj.appendFlag = this.appendFlag;
        obj.command = this.command != null ? new String(this.command) : null;
        obj.createDate = this.createDate != null ? new String(this.createDate) : null;
        obj.failAction = this.failAction;
        obj.id = this.id != null ? new String(this.id) : null;

        // As in JobSchedule.clone, the copy gets a new Job with only the id, name, create date,
        // description, enable flag and notification settings carried over. Every other Job field
        // keeps its default.
        if (this.job != null) {
            Job job = new Job();

            job.setCreateDate(this.job.getCreateDate() != null ? new String(this.job.getCreateDate()) : null);
            job.setDesc(this.job.getDesc() != null ? new String(this.job.getDesc()) : null);
            job.setEmailOptName(this.job.getEmailOptName() != null ? new String(this.job.getEmailOptName()) : null);
            job.setEmailType(this.job.getEmailType());
            job.setEnable(this.job.isEnable());
            job.setEnableEmail(this.job.isEnableEmail());
            job.setEnableNet(this.job.isEnableNet());
            job.setId(this.job.getId() != null ? new String(this.job.getId()) : null);
            job.setName(this.job.getName() != null ? new String(this.job.getName()) : null);
            job.setNetOptName(this.job.getNetOptName() != null ? new String(this.job.getNetOptName()) : null);
            job.setNetType(this.job.getNetType());

            obj.job = job;
        } else {
            obj.job = null;
        }

        obj.name = this.name != null ? new String(this.name) : null;
        obj.outputFilePath = this.outputFilePath != null ? new String(this.outputFilePath) : null;
        obj.retryAttempts = this.retryAttempts;
        obj.retryInterval = this.retryInterval;
        obj.succAction = this.succAction;
        obj.type = this.type;
        obj.desc = this.desc != null ? new String(this.desc) : null;

        return obj;
    }

    /**
     * An overload, not an override of Object.equals, and obj must be non-null. Job links match
     * when both are null, or when Job.equals(Job) holds. Text fields go through the inherited
     * two-argument helper, and the int and boolean fields are compared with ==.
     */
    public boolean equals(JobStep obj) {
        return equals(obj.succNextStep, this.succNextStep) && equals(obj.failNextStep, this.failNextStep)
                && obj.appendFlag == this.appendFlag && equals(obj.command, this.command)
                && obj.failAction == this.failAction
                && (job == null ? obj.job == null : obj.job != null && job.equals(obj.job))
                && equals(this.outputFilePath, obj.outputFilePath) && this.retryAttempts == obj.retryAttempts
                && this.retryInterval == obj.retryInterval && this.succAction == obj.succAction
                && this.type == obj.type && equals(obj.createDate, this.createDate) && equals(obj.id, this.id)
                && equals(obj.name, this.name) && equals(obj.desc, this.desc);
    }
}
