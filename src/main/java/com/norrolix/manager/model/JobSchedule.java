/*
 * Binds a Timer's timing settings to the Job they schedule, and adds a copy method and a
 * comparison. clone builds a new JobSchedule field by field instead of calling super.clone, and
 * gives it a fresh Job that carries over only part of the original's settings. equals(JobSchedule)
 * checks the same Timer fields that clone copies, and then the job through Job.equals(Job).
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * <p>
 * 说明： JOB调度
 * </p>
 */
@SuppressWarnings("serial")
public class JobSchedule extends Timer implements Cloneable, Serializable {
    private Job job;

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    // 克隆 jobschedule 对象
    @Override
    public Object clone() {
        // The copy is made with the constructor, so this method does not rely on the Cloneable
        // marker. Any Timer field not assigned below keeps its constructor default in the copy.
        JobSchedule obj = new JobSchedule();

        // new String gives the copy its own String instances with the same text, and a null field
        // stays null.
        obj.createDate = createDate != null ? new String(createDate) : null;

        obj.description = description != null ? new String(description) : null;
        obj.duringEndDate = duringEndDate != null ? new String(duringEndDate) : null;

        obj.duringStartDate = duringStartDate != null ? new String(duringStartDate) : null;
        obj.endData = endData != null ? new String(endData) : null;

        obj.endDataTime = endDataTime != null ? new String(endDataTime) : null;
        obj.endTime = endTime != null ? new String(endTime) : null;

        obj.freqenceInterval = freqenceInterval;
        obj.freqenceMinuteInterval = freqenceMinuteInterval;

        obj.freqenceSubInterval = freqenceSubInterval;
        obj.hasEndData = hasEndData;

        obj.id = id != null ? new String(id) : null;
        obj.name = name != null ? new String(name) : null;

        obj.startData = startData != null ? new String(startData) : null;
        obj.startDataTime = startDataTime != null ? new String(startDataTime) : null;

        obj.startTime = startTime != null ? new String(startTime) : null;
        obj.type = type;

        obj.enable = enable;

        // The job is not shared. The clone gets a new Job with the id, name, create date,
        // description, enable flag and email and net settings copied. Every other Job field keeps
        // its new-Job default, for example type 0 and dscEpSeqno -1.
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

        return obj;
    }

    /**
     * An overload, not an override of Object.equals, so callers typed as Object never reach it,
     * and obj must be non-null. Two jobs match when both are null, or when both are present and
     * Job.equals(Job) holds. That overload is chosen because obj.job is typed as Job.
     */
    public boolean equals(JobSchedule obj) {
        return equals(obj.createDate, this.createDate) && equals(obj.description, this.description)
                && equals(obj.duringEndDate, this.duringEndDate) && equals(obj.duringStartDate, this.duringStartDate)
                && equals(obj.endData, this.endData) && equals(obj.endDataTime, this.endDataTime)
                && equals(obj.endTime, this.endTime) && obj.freqenceInterval == this.freqenceInterval
                && obj.freqenceMinuteInterval == this.freqenceMinuteInterval
                && obj.freqenceSubInterval == this.freqenceSubInterval && obj.hasEndData == this.hasEndData
                && equals(obj.id, this.id) && equals(obj.name, this.name) && equals(obj.startData, this.startData)
                && equals(obj.startDataTime, this.startDataTime) && equals(obj.startTime, this.startTime)
                && obj.type == this.type && obj.enable == this.enable
                && (job == null ? obj.job == null : obj.job != null && job.equals(obj.job));
    }
}
