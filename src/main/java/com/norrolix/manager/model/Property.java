/*
 * Turns stored codes from the manager model into localized display text, and holds the label lists
 * that selection controls use. Most arrays and constants are static finals filled from Messages
 * when the class is first initialized, so they keep whatever text Messages returned at that
 * moment. The lookup methods map integer or string codes from ForeignKey, JobStep, Timer and
 * Backupset onto this text. For codes they do not recognize they return an empty string, the
 * no-action label or a placeholder; the table space file lookups instead index their arrays
 * directly. getTimerInfomation builds a whole schedule sentence from a Timer, using the private
 * getChineseWeek helper for weekday names.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static, so the class keeps no instance state and is used only through its
 * constants and lookups.
 */
public class Property {

    /**
     * 筛选类型
     */
    public static final String[] FILTER_ITEMS = { Messages
            .getMessage("manager.model.filter_constraint.name") };
    /**
     * 筛选内容
     */
    public static final String[] FILTER_TYPES = {
            Messages.getMessage("manager.model.filter_constraint.contains"),
            Messages.getMessage("manager.model.filter_constraint.uncontains"),
            Messages.getMessage("manager.model.filter_constraint.equal") };
    /**
     * 定义用户类型
     */
    public static final String USER_TYPE_NAME_DBA = Messages
            .getMessage("manager.model.user.normal_user");
    public static final String USER_TYPE_NAME_AUDIT = Messages
            .getMessage("manager.model.user.audit_user");
    public static final String USER_TYPE_NAME_POLICY = Messages
            .getMessage("manager.model.user.policy_user");
    public static final String USER_TYPE_NAME_DBO = Messages
            .getMessage("manager.model.user.dbo_user");
    public static final String USER_TYPE_NAME_SYS = Messages
            .getMessage("manager.model.user.sys_user");
    // 词法分析器名称
    public static final String LT_DEF = "DEFAULT_LEXER";
    /**
     * These lexer names are the values stored in LEXER_MAP; the localized labels are its keys.
     */
    public static final String LT_CL = "CHINESE_LEXER";
    public static final String LT_CVL = "CHINESE_VGRAM_LEXER";
    public static final String LT_CFPL = "CHINESE_FP_LEXER";
    public static final String LT_EL = "ENGLISH_LEXER";
    // 词法分析器编号
    public static final int LT_ID_DEF = 0;

    public static final int LT_ID_CL = 0;
    public static final int LT_ID_CFPL = 1;

    public static final int LT_ID_EL = 2;
    public static final int LT_ID_CVL = 3;

    /**
     * 用户类型名称
     * @param userType
     * @return
     */
    public static final String getUserTypeName(int userType) {
        // Starts as null, but every branch, including default, assigns it, so the method never
        // returns null; codes outside 0 to 4 give an empty string.
        String userTypeName = null;
        // Codes 0 to 4 map in the order DBA, AUDIT, POLICY, DBO, SYS; for example, 3 selects
        // USER_TYPE_NAME_DBO.
        switch (userType) {
        case 0:
            userTypeName = USER_TYPE_NAME_DBA;
            break;
        case 1:
            userTypeName = USER_TYPE_NAME_AUDIT;
            break;
        case 2:
            userTypeName = USER_TYPE_NAME_POLICY;
            break;
        case 3:
            userTypeName = USER_TYPE_NAME_DBO;
            break;
        case 4:
            userTypeName = USER_TYPE_NAME_SYS;
            break;
        default:
            userTypeName = "";
            break;
        }
        return userTypeName;
    }

    /**
     * A LinkedHashMap keeps insertion order, so iteration yields the lexers in the order put
     * below: default, Chinese, Chinese vgram, Chinese fp, English.
     */
    public static final Map<String, String> LEXER_MAP = new LinkedHashMap<String, String>();
    static {
        // Runs once at class initialization, after the lexer name constants above have their
        // values.
        LEXER_MAP.put(Messages
                .getMessage("manager.model.context_index.default_lexer"),
                LT_DEF);
        LEXER_MAP.put(Messages
                .getMessage("manager.model.context_index.chinese_lexer"),
                LT_CL);
        LEXER_MAP
                .put(Messages
                        .getMessage("manager.model.context_index.chinese_vgram_lexer"),
                        LT_CVL);
        LEXER_MAP.put(Messages
                .getMessage("manager.model.context_index.chinese_fp_lexer"),
                LT_CFPL);
        LEXER_MAP.put(Messages
                .getMessage("manager.model.context_index.english_lexer"),
                LT_EL);
    }

    /**
     * 外键更新动作
     */
    public static final String[] UPDATE_ACTIONS = {
            Messages.getMessage("manager.model.foreign_key.update_cascade"),
            Messages.getMessage("manager.model.foreign_key.set_null"),
            Messages.getMessage("manager.model.foreign_key.set_default") };
    /**
     * Shares the set-null and set-default labels with UPDATE_ACTIONS and differs only at index 0,
     * so both arrays must keep cascade at 0, set null at 1 and set default at 2 for
     * getForeignKeyActionName.
     */
    public static final String[] DELETE_ACTIONS = {
            Messages.getMessage("manager.model.foreign_key.delete_cascade"),
            Messages.getMessage("manager.model.foreign_key.set_null"),
            Messages.getMessage("manager.model.foreign_key.set_default") };
    /**
     * Serves both as the label for an explicit no-action code and as the fallback for unknown
     * action codes.
     */
    public static final String NO_ACTION_SYMBOL = Messages
            .getMessage("manager.model.foreign_key.no_action");

    /**
     * 获取外键更新动作描述
     * @param action
     * @return
     */
    public static String getForeignKeyActionName(int action, boolean update) {
        // Preset to the no-action label so that the default branch, which assigns nothing, returns
        // it.
        String name = NO_ACTION_SYMBOL;
        // The update flag only chooses which array supplies the cascade, set-null and set-default
        // labels; the no-action text is the same either way.
        String[] actions = update ? UPDATE_ACTIONS : DELETE_ACTIONS;
        // Example: SET_DEFAULT with update false reads DELETE_ACTIONS[2].
        switch (action) {
        case ForeignKey.CASCADE:
            name = actions[0];
            break;
        case ForeignKey.SET_NULL:
            name = actions[1];
            break;
        case ForeignKey.NO_ACTION:
            name = NO_ACTION_SYMBOL;
            break;
        case ForeignKey.SET_DEFAULT:
            name = actions[2];
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * 表空间文件显示信息
     */
    public static final String[] EXTEND_TYPES = {
            Messages.getMessage("manager.model.table_space_file.default"),
            Messages.getMessage("manager.model.table_space_file.close"),
            Messages.getMessage("manager.model.table_space_file.open") };
    /**
     * KEEP_TYPES and REUSE_TYPES hold the same two labels, close at 0 and open at 1. EXTEND_TYPES
     * puts a default label first, which moves close and open to 1 and 2.
     */
    public static final String[] KEEP_TYPES = {
            Messages.getMessage("manager.model.table_space_file.close"),
            Messages.getMessage("manager.model.table_space_file.open") };

    public static final String[] REUSE_TYPES = {
            Messages.getMessage("manager.model.table_space_file.close"),
            Messages.getMessage("manager.model.table_space_file.open") };

    /**
     * 获取表空间文件扩展类型名称
     * @param extendType
     * @return
     */
    public static String getTableSpaceFileExtendType(int extendType) {
        // Indexes the array directly with no range check, so a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException instead of returning a fallback; 2 gives the open label.
        return EXTEND_TYPES[extendType];
    }

    /**
     * 获取表空间文件保持类型名称
     * @param keepType
     * @return
     */
    public static String getTableSpaceFileKeepType(int keepType) {
        // Valid input is 0 for close or 1 for open; any other value throws
        // ArrayIndexOutOfBoundsException.
        return KEEP_TYPES[keepType];
    }

    /**
     * 获取表空间文件重用类型名称
     * @param reuseType
     * @return
     */
    public static String getTableSpaceFileReuseType(int reuseType) {
        // Same two-value range as the keep lookup: 1 gives the open label, and values other than 0
        // or 1 throw.
        return REUSE_TYPES[reuseType];
    }

    /**
     * 作业Agent
     */
    public static final String AGENT_NAME = Messages
            .getMessage("manager.model.agent.agent");
    /**
     * 作业检查提醒信息
     */
    public static final String[] ALERT_TYPES = {
            Messages.getMessage("manager.model.alert.error_alert"),
            Messages.getMessage("manager.model.alert.event_alert") };
    public static final String[] ERROR_TYPES_ERROR = {
            Messages.getMessage("manager.model.alert.normal_error"),
            Messages.getMessage("manager.model.alert.start_error"),
            Messages.getMessage("manager.model.alert.system_error"),
            Messages.getMessage("manager.model.alert.configure_error"),
            Messages.getMessage("manager.model.alert.analyze_error"),
            Messages.getMessage("manager.model.alert.privilege_error"),
            Messages.getMessage("manager.model.alert.runtime_error"),
            Messages.getMessage("manager.model.alert.backup_restore_error"),
            Messages.getMessage("manager.model.alert.job_error"),
            Messages.getMessage("manager.model.alert.replication_error"),
            Messages.getMessage("manager.model.alert.other_error"),
            Messages.getMessage("manager.model.alert.set_error_code") };
    public static final String[] ERROR_TYPES_EVENT = {
            Messages.getMessage("manager.model.alert.ddl_event"),
            Messages.getMessage("manager.model.alert.grant_revoke_event"),
            Messages.getMessage("manager.model.alert.connect_disconnect_event"),
            Messages.getMessage("manager.model.alert.backup_restore_event") };
    /**
     * 告警联系人发送时机
     */
    public static final String[] SEND_TYPES = {
            Messages.getMessage("manager.model.job.job_execute_success"),
            Messages.getMessage("manager.model.job.job_execute_fail"),
            Messages.getMessage("manager.model.job.job_execute_over") };
    /**
     * Orders the step labels for a list. getStepTypeOptions does not index this array; it looks up
     * the same messages by JobStep code, so nothing here ties a position in this array to a
     * JobStep code.
     */
    public static final String[] TYPE_OPTIONS = {
            Messages.getMessage("manager.model.job_step.sql_script"),
            Messages.getMessage("manager.model.job_step.backup_database"),
            Messages.getMessage("manager.model.job_step.rebuild_database"),
            Messages.getMessage("manager.model.job_step.update_statistic"),
            Messages.getMessage("manager.model.job_step.dts") };

    /**
     * 获取步骤类型
     * @param type
     * @return
     */
    public static String getStepTypeOptions(int type) {
        // Both backup step types, with log and backup set, return the same backup database label,
        // so the label alone cannot tell them apart; unknown codes return an empty string.
        switch (type) {
        case JobStep.TYPE_SQL:
            return Messages.getMessage("manager.model.job_step.sql_script");
        case JobStep.TYPE_REBUILD:
            return Messages.getMessage("manager.model.job_step.rebuild_database");
        case JobStep.TYPE_STATISTIC:
            return Messages.getMessage("manager.model.job_step.update_statistic");
        case JobStep.TYPE_DTS:
            return Messages.getMessage("manager.model.job_step.dts");
        case JobStep.TYPE_BAKUP_WITH_LOG:
            return Messages.getMessage("manager.model.job_step.backup_database");
        case JobStep.TYPE_BACKUPSET:
            return Messages.getMessage("manager.model.job_step.backup_database");
        default:
            return "";
        }
    }

    public static final String[] ACTION_OPTIONS = {
            Messages.getMessage("manager.model.job_step.execute_next_step"),
            Messages.getMessage("manager.model.job_step.not_report_execute_success_end"),
            Messages.getMessage("manager.model.job_step.report_execute_success_end"),
            Messages.getMessage("manager.model.job_step.not_report_execute_success_next"),
            Messages.getMessage("manager.model.job_step.report_execute_success_next"),
            Messages.getMessage("manager.model.job_step.not_report_execute_fail_end"),
            Messages.getMessage("manager.model.job_step.report_execute_fail_end"),
            Messages.getMessage("manager.model.job_step.not_report_execute_fail_next"),
            Messages.getMessage("manager.model.job_step.report_execute_fail_next"),
            Messages.getMessage("manager.model.job_step.return_first_step_execute") };

    /**
     * Plain, non-localized strings, unlike the message-based arrays around them.
     */
    public static final String[] JOB_ACTIONS_TYPES = { "PL/SQL_BLOCK", "STORED_PROCEDURE" };

    /**
     * Builds the description in three parts: a frequency clause chosen by timer type, a
     * time-of-day clause chosen by the minute interval, and the date range. The last two are each
     * followed by ". ".
     */
    public static String getTimerInfomation(Timer timer) {
        // A null timer yields an empty string instead of a failure.
        if (timer == null) {
            return "";
        }
        StringBuilder desc = new StringBuilder();
        // The interval number is shown only when it is above 1, so an interval of 1 reads without
        // a number; for example, 3 passes "3" and 1 passes an empty argument.
        String intvStr = timer.getFreqenceInterval() > 1 ? String
                .valueOf(timer.getFreqenceInterval()) : "";
        String weekday = "";
        int subInterval = 0;
        int i = 0;
        int day = 0;
        switch (timer.getType()) {
        // Run-once timers return here with only the label and the start date, skipping the time
        // and duration parts that every other type gets.
        case Timer.TIMER_TYPE_EXEC_ONE: // 执行一次
            return new StringBuilder(String.valueOf(Messages
                    .getMessage("manager.model.timer.execute_once_execute_time")))
                    .append(timer.getDuringStartDate()).toString();
        case Timer.TIMER_TYPE_EXEC_DAILY: // 按天重复
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_daily_execute_time",
                    new Object[] { intvStr }));
            break;
        case Timer.TIMER_TYPE_EXEC_WEEKLY: // 按周重复
            weekday = "";
            subInterval = timer.getFreqenceSubInterval();
            i = 0;
            day = 0;
            // The sub-interval is a bitmask in which bit i-1 stands for weekday i, and
            // getChineseWeek maps 1 to Sunday through 7 to Saturday. Example: 5 is binary 101, so
            // bits 0 and 2 are set and the text lists Sunday, then Tuesday.
            for (i = 1; i <= 7; i++) {
                day = (subInterval >> (i - 1)) & 1;
                if (day == 1) {
                    // A separator is added only once a day is already present, so the list has no
                    // leading comma.
                    if (StringUtil.isNotEmpty(weekday)) {
                        weekday = weekday + ", ";
                    }
                    weekday = weekday + getChineseWeek(i);
                }
            }
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_weekly_execute_time",
                    new Object[] { intvStr, weekday }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_ONE_DAY: // 按月重复 1-31日
            // For this type the sub-interval is the day of the month itself, printed with the
            // localized day suffix; for example, 15 gives 15 followed by the day word.
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_execute_time",
                    new Object[] {
                            intvStr,
                            new StringBuilder(String.valueOf(timer
                                    .getFreqenceSubInterval())).append(
                                    Messages.getMessage("manager.model.timer.day"))
                                    .toString() }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_FIRST_WEEK: // 第一个星期
            // For the nth-week monthly types the sub-interval is a single weekday number from 1 to
            // 7, not a bitmask; other values give an empty weekday name.
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_first_week",
                    new Object[] { intvStr,
                            getChineseWeek(timer.getFreqenceSubInterval()) }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_SECOND_WEEK: // 第二个星期
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_second_week",
                    new Object[] { intvStr,
                            getChineseWeek(timer.getFreqenceSubInterval()) }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_THIRD_WEEK: // 第三个星期
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_third_week",
                    new Object[] { intvStr,
                            getChineseWeek(timer.getFreqenceSubInterval()) }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_FORTH_WEEK: // 第四个星期
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_forth_week",
                    new Object[] { intvStr,
                            getChineseWeek(timer.getFreqenceSubInterval()) }));
            break;
        case Timer.TIMER_TYPE_EXEC_MONTHLY_LAST_WEEK: // 最后一个星期
            desc.append(Messages.getMessage(
                    "manager.model.timer.execute_mounthly_last_week",
                    new Object[] { intvStr,
                            getChineseWeek(timer.getFreqenceSubInterval()) }));
            break;
        }
        // A type that matches no case leaves the frequency clause empty but still gets the time
        // and date parts. A minute interval of 0 or less means a single run at the start time,
        // shown in quotes.
        if (timer.getFreqenceMinuteInterval() <= 0) {
            desc.append("\"").append(timer.getStartTime()).append("\"");
        } else if (timer.getFreqenceMinuteInterval() >= 60
                && (timer.getFreqenceMinuteInterval() % 60) == 0) {
            // Whole hours from 60 up are shown in hours, so 120 gives 2. Other positive values,
            // such as 90 or 30, fall to the minute form below.
            desc.append(Messages
                    .getMessage(
                            "manager.model.timer.execute_daily_round_hour",
                            new Object[] {
                                    timer.getStartTime(),
                                    timer.getEndTime(),
                                    timer.getFreqenceMinuteInterval() / 60 }));
        } else {
            desc.append(Messages
                    .getMessage(
                            "manager.model.timer.execute_daily_round_minute",
                            new Object[] { timer.getStartTime(),
                                    timer.getEndTime(),
                                    timer.getFreqenceMinuteInterval() }));
        }
        desc.append(". ");
        // An end date that is null or empty means the schedule has no end, so only the start date
        // is printed.
        if (timer.getDuringEndDate() == null
                || timer.getDuringEndDate().equals("")) {
            desc.append(Messages.getMessage(
                    "manager.model.timer.duration_start",
                    new Object[] { timer.getDuringStartDate() }));
        } else {
            desc.append(Messages.getMessage("manager.model.timer.duration",
                    new Object[] { timer.getDuringStartDate(),
                            timer.getDuringEndDate() }));
        }
        desc.append(". ");
        return desc.toString();
    }

    /**
     * Maps 1 to Sunday through 7 to Saturday; any other number yields an empty string, which drops
     * that day from the text.
     */
    private static String getChineseWeek(int i) {
        switch (i) {
        case 1:
            return Messages.getMessage("manager.model.timer.sunday");
        case 2:
            return Messages.getMessage("manager.model.timer.monday");
        case 3:
            return Messages.getMessage("manager.model.timer.tuesday");
        case 4:
            return Messages.getMessage("manager.model.timer.wednesday");
        case 5:
            return Messages.getMessage("manager.model.timer.thursday");
        case 6:
            return Messages.getMessage("manager.model.timer.friday");
        case 7:
            return Messages.getMessage("manager.model.timer.saturday");
        default:
            return "";
        }
    }

    /**
     * Exact, case-sensitive match against the three mode codes; null, lowercase or unknown values
     * return an empty string.
     */
    public static final String getInstanceModeText(String instanceMode) {
        if ("NORMAL".equals(instanceMode)) {
            return Messages.getMessage("manager.model.database.normal");
        } else if ("PRIMARY".equals(instanceMode)) {
            return Messages.getMessage("manager.model.database.primary");
        } else if ("STANDBY".equals(instanceMode)) {
            return Messages.getMessage("manager.model.database.standby");
        }
        return "";
    }

    /**
     * Same exact, case-sensitive matching over the six status codes, with an empty string for null
     * or anything else.
     */
    public static final String getInstanceStatusText(String instanceStatus) {
        if ("INSTALL".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.install");
        } else if ("STARTUP".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.startup");
        } else if ("MOUNT".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.mount");
        } else if ("OPEN".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.open");
        } else if ("SUSPEND".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.suspend");
        } else if ("SHUTDOWN".equals(instanceStatus)) {
            return Messages.getMessage("manager.model.database.shutdown");
        }
        return "";
    }
    
    /**
     * 备份集跟踪级别
     */
    public static String getBackupsetTraceLevelText(int traceLevel) {
        // Unknown levels return the "<--DEFAULT-->" placeholder rather than an empty string, the
        // same placeholder that RaftAndBpGroup.getRbNames puts first.
        switch(traceLevel) {
            case Backupset.TRACE_LEVEL_UNDO: 
                return Messages.getMessage("manager.model.backupset.trace_level_undo");
            case Backupset.TRACE_LEVEL_DO:
                return Messages.getMessage("manager.model.backupset.trace_level_do");
            default: 
                return "<--DEFAULT-->";
        }
    }
    
    /**
     * 备份集设备类型
     */
    public static String getBackupsetDeviceTypeText(int deviceType) {
        // Any device type other than disk or tape also returns the "<--DEFAULT-->" placeholder.
        switch(deviceType) {
            case Backupset.DEVICE_TYPE_DISK: 
                return Messages.getMessage("manager.model.backupset.device_type_disk");
            case Backupset.DEVICE_TYPE_TAPE:
                return Messages.getMessage("manager.model.backupset.device_type_tape");
            default: 
                return "<--DEFAULT-->";
        }
    }
}
