package com.norrolix.manager.model;

/**
 * A timer definition: a schedule type from the TIMER_TYPE_* constants, interval fields and start,
 * end and validity dates held as strings. Equality compares schedule fields, but hashCode uses
 * only the name.
 */
public class Timer extends DatabaseObject {
    
    /**
     * 仅执行一次
     */
    public static final int TIMER_TYPE_EXEC_ONE  = 1;
    
    /**
     * 每天执行一次
     */
    public static final int TIMER_TYPE_EXEC_DAILY  = 2;
    
    /**
     * 每周执行一次
     */
    public static final int TIMER_TYPE_EXEC_WEEKLY  = 3;
    
    /**
     * 每月某一天执行一次
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_ONE_DAY = 4;
    
    /**
     * 每月第一个星期 即 1~7天
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_FIRST_WEEK  = 5;
    
    /**
     * 每月第二个星期 即 8~14天
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_SECOND_WEEK = 6;
    
    /**
     * 每月第三个星期 即 15~21天
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_THIRD_WEEK = 7;
    
    /**
     * 每月第四个星期 即 22~28天
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_FORTH_WEEK = 8;
    
    /**
     * 每月最后一个星期 即 倒数第7~1天
     */
    public static final int TIMER_TYPE_EXEC_MONTHLY_LAST_WEEK = 9;
    
    /**
     * 星期一
     */
    public static final int TIMER_WEEKLY_INTERVAL_MONDAY    = 1;

    /**
     * 星期二
     */
    public static final int TIMER_WEEKLY_INTERVAL_TUESDAY   = 2;

    /**
     * 星期三
     */
    public static final int TIMER_WEEKLY_INTERVAL_WEDNESDAY = 3;

    /** 
     * 星期四
     */
    public static final int TIMER_WEEKLY_INTERVAL_THURSDAY  = 4;

    /**
     * 星期五
     */
    public static final int TIMER_WEEKLY_INTERVAL_FRIDAY    = 5;

    /**
     * 星期六
     */
    public static final int TIMER_WEEKLY_INTERVAL_SATURDAY  = 6;

    /**
     * 星期天
     */
    public static final int TIMER_WEEKLY_INTERVAL_SUNDAY    = 7;
    /**
     * 内容
     */
    protected String description;
    
    
    /**
     * 类型
     */
    protected int type;
    
    /**
     * Meaning depends on type; for the weekly type the TIMER_WEEKLY_INTERVAL_* values 1 (Monday)
     * through 7 (Sunday) are the candidates here.
     */
    protected int freqenceInterval;
    
    /**
     * Read together with freqenceInterval and type; no rule for it is applied in this class.
     */
    protected int freqenceSubInterval;
    
    /**
     * 分钟间隔时间
     */
    protected int freqenceMinuteInterval;
    
    /**
     * 开始时间
     */
    protected String startTime;
    
    /**
     * 开始日期
     */
    protected String startData;
    
    /**
     * 开始日期时间
     */
    protected String startDataTime;
    
    /**
     * 结束时间
     */
    protected String endTime;
    
    /**
     * 结束日期
     */
    protected String endData;
    
    /**
     * 结束日期时间
     */
    protected String endDataTime;
    
    /**
     * 有效期开始时间
     */
    protected String duringStartDate;
    
    /**
     * 有效期结束时间
     */
    protected String duringEndDate;
    
    /**
     * Set only through setHasEndData and never derived from endData or duringEndDate; hasEndDate()
     * checks duringEndDate instead.
     */
    public boolean hasEndData;


    
    
    /**
     * Get description.
     *
     * @return the description as String.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description.
     *
     * @param description the value to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get type.
     *
     * @return the type as int.
     */
    public int getType() {
        return type;
    }

    /**
     * Set type.
     *
     * @param type the value to set.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Get freqenceInterval.
     *
     * @return the freqenceInterval as int.
     */
    public int getFreqenceInterval() {
        return freqenceInterval;
    }

    /**
     * Set freqenceInterval.
     *
     * @param freqenceInterval the value to set.
     */
    public void setFreqenceInterval(int freqenceInterval) {
        this.freqenceInterval = freqenceInterval;
    }

    /**
     * Get freqenceSubInterval.
     *
     * @return the freqenceSubInterval as int.
     */
    public int getFreqenceSubInterval() {
        return freqenceSubInterval;
    }

    /**
     * Set freqenceSubInterval.
     *
     * @param freqenceSubInterval the value to set.
     */
    public void setFreqenceSubInterval(int freqenceSubInterval) {
        this.freqenceSubInterval = freqenceSubInterval;
    }

    /**
     * Get freqenceMinuteInterval.
     *
     * @return the freqenceMinuteInterval as int.
     */
    public int getFreqenceMinuteInterval() {
        return freqenceMinuteInterval;
    }

    /**
     * Set freqenceMinuteInterval.
     *
     * @param freqenceMinuteInterval the value to set.
     */
    public void setFreqenceMinuteInterval(int freqenceMinuteInterval) {
        this.freqenceMinuteInterval = freqenceMinuteInterval;
    }

    /**
     * Get startTime.
     *
     * @return the startTime as String.
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Set startTime.
     *
     * @param startTime the value to set.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Get startData.
     *
     * @return the startData as String.
     */
    public String getStartData() {
        return startData;
    }

    /**
     * Set startData.
     *
     * @param startData the value to set.
     */
    public void setStartData(String startData) {
        this.startData = startData;
    }

    /**
     * Get startDataTime.
     *
     * @return the startDataTime as String.
     */
    public String getStartDataTime() {
        return startDataTime;
    }

    /**
     * Set startDataTime.
     *
     * @param startDataTime the value to set.
     */
    public void setStartDataTime(String startDataTime) {
        this.startDataTime = startDataTime;
    }

    /**
     * Get endDataTime.
     *
     * @return the endDataTime as String.
     */
    public String getEndDataTime() {
        return endDataTime;
    }

    /**
     * Set endDataTime.
     *
     * @param endDataTime the value to set.
     */
    public void setEndDataTime(String endDataTime) {
        this.endDataTime = endDataTime;
    }

    /**
     * Get endData.
     *
     * @return the endData as String.
     */
    public String getEndData() {
        return endData;
    }

    /**
     * Set endData.
     *
     * @param endData the value to set.
     */
    public void setEndData(String endData) {
        this.endData = endData;
    }

    /**
     * Get endTime.
     *
     * @return the endTime as String.
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * Set endTime.
     *
     * @param endTime the value to set.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Get duringStartDate.
     *
     * @return the duringStartDate as String.
     */
    public String getDuringStartDate() {
        return duringStartDate;
    }

    /**
     * Set duringStartDate.
     *
     * @param duringStartDate the value to set.
     */
    public void setDuringStartDate(String duringStartDate) {
        this.duringStartDate = duringStartDate;
    }

    /**
     * Get duringEndDate.
     *
     * @return the duringEndDate as String.
     */
    public String getDuringEndDate() {
        return duringEndDate;
    }

    /**
     * Get hasEndData.
     *
     * @return the hasEndData as boolean.
     */
    public boolean isHasEndData() {
        return hasEndData;
    }

    /**
     * Set hasEndData.
     *
     * @param hasEndData the value to set.
     */
    public void setHasEndData(boolean hasEndData) {
        this.hasEndData = hasEndData;
    }

    /**
     * Set duringEndDate.
     *
     * @param duringEndDate the value to set.
     */
    public void setDuringEndDate(String duringEndDate) {
        this.duringEndDate = duringEndDate;
    }
    
    /**
     * True only when duringEndDate is non-null and non-empty, so an empty string counts as having
     * no end date. hasEndData is not consulted.
     */
    public boolean hasEndDate() {
        if (duringEndDate != null && duringEndDate.length() > 0) {
            return true;
        } 
        return false;
    }
    
    
    
    
    /**
     * Uses only the inherited name, so a null name throws here. Two timers that are equal by
     * equals() still share a hash code only if their names match.
     */
    @Override
    public int hashCode() {
        return super.name.hashCode();
    }
    
    /**
     * Compares description, type, the three interval fields, startTime, endTime and the validity
     * dates. The name and the start and end date fields are not compared, nor are hasEndData and
     * startDataTime or endDataTime.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Timer)) {
            return false;
        }
        final Timer t = (Timer) obj;
        
        // Calls the two-argument equals inherited from DatabaseObject, not Object.equals.
        if (!equals(description, t.description)) {
            return false;
        }
        
        if (type != t.type) {
            return false;
        }
        
        if (freqenceInterval != t.freqenceInterval) {
            return false;
        }
        
        if (freqenceSubInterval != t.freqenceSubInterval) {
            return false;
        }
        
        if (freqenceMinuteInterval != t.freqenceMinuteInterval) {
            return false;
        }
        
        if (!equals(startTime, t.startTime)) {
            return false;
        }
        
        if (!equals(endTime, t.endTime)) {
            return false;
        }
        
        if (!equals(duringStartDate, t.duringStartDate)) {
            return false;
        }
        
        if (!equals(duringEndDate, t.duringEndDate)) {
            return false;
        }

        return true;
    }
}
