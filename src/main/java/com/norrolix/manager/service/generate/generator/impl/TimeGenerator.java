/*
 * Produces random time-of-day values, calendar dates and combined date-time strings for a data
 * generator, each driven by a key/value config held in defaultGeneratorConfig. TimeGenerator draws
 * a millisecond value inside a parsed HH:mm:ss range, can weight one sub-window, and returns a
 * java.sql.Time or a string labelled with a zone offset. The nested DateGenerator draws ISO dates,
 * either across the whole range or one period at a time, and setProperty keeps the start and end
 * dates in step with the row count. DateTimeGenerator runs a private DateGenerator and
 * TimeGenerator on copied configs and joins their outputs with a space. Each doGenerate reads
 * fields that doInitLocalField fills from the config, so output follows the config as it was at
 * the last initialization.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.GenProperty;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Config keys below are looked up in defaultGeneratorConfig, and the nested subclasses reuse the
 * same key strings.
 */
public class TimeGenerator extends AbstractGenerator {

    public static final String GEN_CONF_START_TIME = "startTime";
    public static final String GEN_CONF_END_TIME = "endTime";
    public static final String GEN_CONF_TIME_DISTRIBUTION = "distribution";
    public static final String GEN_CONF_DIS_START_TIME = "distributionStartTime";
    public static final String GEN_CONF_DIS_END_TIME = "distributionEndTime";
    public static final String GEN_CONF_DIS_PARAM = "distributionParam";
    public static final String GEN_CONF_HAS_TIMEZONE = "hasTimeZone";
    public static final String GEN_CONF_SELECTED_ZONE = "selectedZone";

    /**
     * Every configured time is parsed in the JVM default zone onto the epoch day, so each bound is
     * a plain millisecond count that can be subtracted and offset directly. getTimeObject reads
     * those millis back in the same zone, which keeps the wall-clock time that was entered.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Bounds of the overall range in epoch-day millis, filled by doInitLocalField.
     */
    private long start, end;
    /**
     * 是否启用时间分布
     */
    private boolean canSetTimeDis, timeDis;
    /**
     * Bounds of the weighted sub-window, in the same millis as start and end.
     */
    private long disStart, disEnd;
    /**
     * Percentage of values drawn from the sub-window; validValue keeps it between 0 and 100.
     */
    private int disParam;
    // 是否使用时区
    private boolean hasTimezone;
    /**
     * Localized label loaded once per class. It serves both as the combo option and as the stored
     * value that means any zone, so the comparisons against it need the config to hold exactly
     * this string.
     */
    private static String randomZoneString = Messages.getMessage("manager.service.generate.generator.text.random_zone");

    /**
     * Index 0 holds the random-zone label and the rest are real zone ids, which is why random
     * draws start at index 1.
     */
    private List<String> zoneIdList = new ArrayList<>();

    public TimeGenerator() {
        // 随机时区放在列表首位
        zoneIdList.add(randomZoneString);
        // The remaining ids follow the iteration order of the set that ZoneId.getAvailableZoneIds
        // returns, and that order is unspecified.
        zoneIdList.addAll(ZoneId.getAvailableZoneIds());
    }

    @Override
    public String getGeneratorName() {
        return "GEN_TIME";
    }

    @Override
    protected void subInitKeys() {
        // Each key gets a default value, a localized label and a widget type. The defaults cover
        // the full day, with an 08:00:00 to 17:00:00 window weighted at 80 percent.
        defaultGeneratorConfig.addKey(GEN_CONF_START_TIME, "00:00:00",
                Messages.getMessage("manager.service.generate.generator.text.start_time"), PropertyWidgetType.TIME);
        defaultGeneratorConfig.addKey(GEN_CONF_END_TIME, "23:59:59",
                Messages.getMessage("manager.service.generate.generator.text.end_time"), PropertyWidgetType.TIME);
        defaultGeneratorConfig.addKey(GEN_CONF_TIME_DISTRIBUTION, false,
                Messages.getMessage("manager.service.generate.generator.text.time_dis"), PropertyWidgetType.CHECKBOX);
        defaultGeneratorConfig.addKey(GEN_CONF_DIS_START_TIME, "08:00:00",
                Messages.getMessage("manager.service.generate.generator.text.dis_start_time"), PropertyWidgetType.TIME);
        defaultGeneratorConfig.addKey(GEN_CONF_DIS_END_TIME, "17:00:00",
                Messages.getMessage("manager.service.generate.generator.text.dis_end_time"), PropertyWidgetType.TIME);
        defaultGeneratorConfig.addKey(GEN_CONF_DIS_PARAM, "80",
                Messages.getMessage("manager.service.generate.generator.text.dis_param"), PropertyWidgetType.INTEGER);
        defaultGeneratorConfig.addKey(GEN_CONF_HAS_TIMEZONE, false,
                Messages.getMessage("manager.service.generate.generator.text.has_timezone"), PropertyWidgetType.CHECKBOX);
        defaultGeneratorConfig.addKey(GEN_CONF_SELECTED_ZONE, randomZoneString,
                Messages.getMessage("manager.service.generate.generator.text.selected_zone"), PropertyWidgetType.COMBO);

    }

    /**
     * Only the range and distribution keys are restored; the timezone flag and the selected zone
     * keep their current values.
     */
    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_START_TIME);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_END_TIME);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_TIME_DISTRIBUTION);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DIS_START_TIME);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DIS_END_TIME);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DIS_PARAM);
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        // A widget is enabled only when the settings it depends on are on. The distribution
        // checkbox needs canSetTimeDis, its three fields also need that checkbox ticked, and the
        // zone combo needs the timezone flag.
        switch (key) {
            case GEN_CONF_TIME_DISTRIBUTION:
                return canSetTimeDis();
            case GEN_CONF_DIS_START_TIME:
            case GEN_CONF_DIS_END_TIME:
            case GEN_CONF_DIS_PARAM:
                return (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_TIME_DISTRIBUTION) && canSetTimeDis();
            case GEN_CONF_SELECTED_ZONE:
                return (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_TIMEZONE);
            default:
                return true;
        }
    }

    /**
     * Checks a candidate value against the current value of its paired key. Example: proposing
     * start 09:00:00 while the end is 08:00:00 parses both onto the epoch day, and before()
     * returns false.
     */
    @Override
    public boolean validValue(String key, Object value) {
        Date start, end;
        switch (key) {
            case GEN_CONF_START_TIME:
                start = getDateFromValue(value.toString());
                end = getDateFromKey(GEN_CONF_END_TIME);
                break;
            case GEN_CONF_END_TIME:
                start = getDateFromKey(GEN_CONF_START_TIME);
                end = getDateFromValue(value.toString());
                break;
            case GEN_CONF_DIS_START_TIME:
                start = getDateFromValue(value.toString());
                end = getDateFromKey(GEN_CONF_DIS_END_TIME);
                break;
            case GEN_CONF_DIS_END_TIME:
                start = getDateFromKey(GEN_CONF_DIS_START_TIME);
                end = getDateFromValue(value.toString());
                break;
            case GEN_CONF_DIS_PARAM:
                try {
                    int param = Integer.parseInt(value.toString());
                    // Both bounds are inclusive. At 0 no value lands in the window and at 100
                    // every value does, and non-numeric text fails the parse and returns false.
                    return param >= 0 && param <= 100;
                } catch (Exception e) {
                    return false;
                }
            default:
                return super.validValue(key, value);
        }
        // Reached only by the four time keys; before() is strict, so an equal start and end are
        // rejected.
        return start.before(end);
    }

    /**
     * Parses the string stored under key with the shared format; the cast expects the config to
     * hold a String.
     */
    protected Date getDateFromKey(String key) {
        String dateString = (String) defaultGeneratorConfig.getPropertyValue(key);
        return getDateFromValue(dateString);
    }

    /**
     * Returns null after logging when parsing fails. SimpleDateFormat is lenient by default, so
     * out-of-range fields such as minute 75 roll over into the next hour instead of failing.
     */
    protected Date getDateFromValue(String dateString) {
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            log.error(e);
        }
        return date;
    }

    /**
     * 启用了时区且选择随机时区时，不能设置时间分布
     *
     * @return 是否可以设置时间分布
     */
    protected boolean canSetTimeDis() {
        // doInitLocalField copies this result, so in the random-zone case doGenerate ignores the
        // weighted window even if its checkbox is still ticked.
        if ((Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_TIMEZONE)
                && randomZoneString.equals(defaultGeneratorConfig.getPropertyValue(GEN_CONF_SELECTED_ZONE))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected String[] getOptions(String key) {
        if (GEN_CONF_SELECTED_ZONE.equals(key)) {
            // Gives the zone combo the random-zone label followed by every zone id.
            return zoneIdList.toArray(new String[zoneIdList.size()]);
        } else {
            return super.getOptions(key);
        }
    }

    /**
     * Copies the config into fields for doGenerate: times become epoch-day millis, flags are
     * copied and the percentage is parsed. A time that fails to parse ends the method with a
     * RuntimeException wrapping the ParseException. A non-numeric percentage throws
     * NumberFormatException, which this method does not catch.
     */
    @Override
    protected void doInitLocalField() {
        String startTimeString = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_TIME);
        String endTimeString = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_TIME);
        try {
            Date startTime = sdf.parse(startTimeString);
            Date endTime = sdf.parse(endTimeString);
            start = startTime.getTime();
            end = endTime.getTime();
            canSetTimeDis = canSetTimeDis();
            timeDis = (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_TIME_DISTRIBUTION);
            // 时间分布 初始化
            Date disStartTime = sdf.parse(defaultGeneratorConfig.getPropertyValue(GEN_CONF_DIS_START_TIME).toString());
            Date disEndTime = sdf.parse(defaultGeneratorConfig.getPropertyValue(GEN_CONF_DIS_END_TIME).toString());
            disStart = disStartTime.getTime();
            disEnd = disEndTime.getTime();
            disParam = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_DIS_PARAM).toString());
            hasTimezone = (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_TIMEZONE);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With distribution active the value is drawn in two steps: first choose the window or the
     * area outside it, then draw uniformly inside the chosen part. Without distribution it is a
     * single uniform draw.
     */
    @Override
    public Object doGenerate() {
        long timestamp = 0;
        if (canSetTimeDis && timeDis) {
            // With disParam at 80, about four values in five fall between disStart and disEnd.
            if (Math.random() * 100 < disParam) {// 在第一范围
                timestamp = (long) (disStart + Math.random() * (disEnd - disStart));
            } else {// 在第二范围
                // Lengths of the two flanks in millis. With the defaults, time1 is 8 h =
                // 28,800,000 and time2 is 6:59:59 = 25,199,000.
                long time1 = disStart - start;
                long time2 = end - disEnd;
                // A flank is chosen in proportion to its length, so every millisecond outside the
                // window is equally likely. With the defaults the earlier flank wins 28.8 /
                // 53.999, about 53 percent of the time.
                if (Math.random() * (time1 + time2) < time1) {// 在之前
                    timestamp = (long) (start + Math.random() * time1);
                } else {
                    timestamp = (long) (disEnd + Math.random() * time2);
                }
            }
        } else {// 不设置时间分布
            // Math.random stays below 1 and the cast truncates, so end itself is never produced
            // and start is the smallest value.
            timestamp = (long) (start + Math.random() * (end - start));
        }
        return getTimeObject(timestamp, hasTimezone);
    }

    /**
     * Without a zone this returns a java.sql.Time, whose toString shows the wall-clock time in the
     * default zone. With a zone it returns a String that keeps the same wall-clock time and only
     * appends the target zone's offset as of today's date. Example: 08:30:00 with a zone at UTC+9
     * gives "08:30:00 +09:00".
     */
    protected Object getTimeObject(long time, boolean zoned) {
        Time timeObject = new Time(time);
        if (zoned) {
            // The zone is read live from the config rather than from a field cached in
            // doInitLocalField.
            String zone = defaultGeneratorConfig.getPropertyValue(GEN_CONF_SELECTED_ZONE).toString();
            if (randomZoneString.equals(zone)) {
                // Drawing from index 1 means the random-zone label itself is never passed to
                // ZoneId.of.
                zone = zoneIdList.get(ThreadLocalRandom.current().nextInt(1, zoneIdList.size()));
            }
            // 1. 将毫秒数转换成 Instant
            Instant instant = Instant.ofEpochMilli(time);

            // 2. 获取该时间的系统默认时区 ZonedDateTime (基准)
            ZonedDateTime zonedDateTime = instant.atZone(ZoneId.systemDefault());

            // 3. 提取当前系统时间（时分秒）
            LocalTime localTime = zonedDateTime.toLocalTime();

            // 4. 获取今天的日期 (用于组合成完整日期，时区转换需要)
            java.time.LocalDate localDate = java.time.LocalDate.now();

            // 5. 将本地时间转换为目标时区
            ZonedDateTime zdt = ZonedDateTime.of(localDate, localTime, ZoneId.of(zone));
            // 6. 构建一个自定义的格式化器
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .appendPattern("HH:mm:ss")
                    .appendLiteral(' ')
                    .appendOffset("+HH:MM", "+00:00")
                    .toFormatter();
            // A zero offset prints as +00:00, not Z, because of the no-offset text given to
            // appendOffset.
            return zdt.format(formatter);
        } else {
            return timeObject;
        }
    }

    /**
     * 返回时间字符串
     */
    @Deprecated
    protected Object getTimeString(long time, boolean zoned) {
        Time timeObject = new Time(time);
        if (zoned) {
            String zone = defaultGeneratorConfig.getPropertyValue(GEN_CONF_SELECTED_ZONE).toString();
            if (randomZoneString.equals(zone)) {
                zone = zoneIdList.get(ThreadLocalRandom.current().nextInt(1, zoneIdList.size()));
            }
            // Unlike getTimeObject, the offset here is taken at the current instant and appended
            // to Time.toString.
            ZonedDateTime zdt = ZonedDateTime.now(ZoneId.of(zone));
            ZoneOffset zoneOffset = zdt.getOffset();
            // ZoneOffset.getId returns Z for a zero offset, so it is rewritten to match the +HH:MM
            // form.
            String formattedOffset = zoneOffset.getId().replace("Z", "+00:00");

            return timeObject.toString() + " " + formattedOffset;
        } else {
            return timeObject.toString();
        }
    }

    /**
     * Produces ISO yyyy-MM-dd strings. Its subInitKeys and doInitLocalField do not call the
     * TimeGenerator versions, so only the date keys and date fields are set up here.
     */
    public static class DateGenerator extends TimeGenerator {
        public static final String GEN_CONF_START_DATE = "startDate";
        public static final String GEN_CONF_END_DATE = "endDate";
        public static final String GEN_CONF_DATE_DISTRIBUTION = "dateDistribution";
        public static final String GEN_CONF_PERIOD_DURATION = "periodDuration";
        public static final String GEN_CONF_PERIOD_COUNT = "periodCount";

        public static final String EVERY_DAY = Messages.getMessage("manager.service.generate.generator.text.every_day");
        public static final String EVERY_WEEK = Messages.getMessage("manager.service.generate.generator.text.every_week");
        public static final String EVERY_MONTH = Messages.getMessage("manager.service.generate.generator.text.every_month");

        /**
         * Combo options in display order. Each entry is a localized label, and every duration
         * branch compares against these same strings.
         */
        public static final String[] DURATIONS = {EVERY_DAY, EVERY_WEEK, EVERY_MONTH};

        /**
         * Date-distribution flag copied by doInitLocalField.
         */
        private boolean dateDis;
        /**
         * Rows to generate, read from the generateRow key; 1000 applies only until a non-empty
         * value has been read.
         */
        protected long totalCount = 1000L;
        /**
         * Rows drawn from one period before doGenerate moves on to the next period.
         */
        protected int periodCountLimit = 100;
        /**
         * Rows already drawn in the current period; doInitLocalField resets it to 0.
         */
        protected int periodCount = 0;
        // 每个周期起始日期
        protected LocalDate periodStartTime;
        /**
         * Current draw range. In distribution mode doGenerate overwrites both of these on every
         * call.
         */
        private LocalDate startDate, endDate;
        private String duration;

        @Override
        public String getGeneratorName() {
            return "GEN_DATE";
        }

        /**
         * Widens the int to long; doInitLocalField and resetDateRange overwrite it later from
         * generateRow.
         */
        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * The end date defaults to today, so the default range runs from the first default date up
         * to the current date.
         */
        @Override
        protected void subInitKeys() {
            defaultGeneratorConfig.addKey(GEN_CONF_START_DATE, "1970-01-01", Messages.getMessage("manager.service.generate.generator.text.start_date"), PropertyWidgetType.DATE);
            defaultGeneratorConfig.addKey(GEN_CONF_END_DATE, LocalDate.now().toString(), Messages.getMessage("manager.service.generate.generator.text.end_date"), PropertyWidgetType.DATE);
            defaultGeneratorConfig.addKey(GEN_CONF_DATE_DISTRIBUTION, false, Messages.getMessage("manager.service.generate.generator.text.date_dis"), PropertyWidgetType.CHECKBOX);
            defaultGeneratorConfig.addKey(GEN_CONF_PERIOD_DURATION, EVERY_WEEK, Messages.getMessage("manager.service.generate.generator.text.period_dur"), PropertyWidgetType.COMBO);
            defaultGeneratorConfig.addKey(GEN_CONF_PERIOD_COUNT, "100", Messages.getMessage("manager.service.generate.generator.text.period_count"), PropertyWidgetType.INTEGER);
        }

        /**
         * After the defaults are restored, doInitLocalField runs again so the cached fields match
         * the config. In DateTimeGenerator that override also rebuilds the inner generators.
         */
        @Override
        protected void subReset() {
            super.subReset();
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_START_DATE);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_END_DATE);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DATE_DISTRIBUTION);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_PERIOD_DURATION);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_PERIOD_COUNT);
            doInitLocalField();
        }

        /**
         * While distribution is on, this keeps the start and end dates consistent with the row
         * count. Turning distribution on pins the end date to today and derives the start
         * backwards; a new start date derives the end forwards; a change to period count, duration
         * or generateRow derives the start backwards from the existing end. Any failure, such as a
         * non-Boolean value or an unparsable number, is only logged after super.setProperty has
         * already run.
         */
        @Override
        public void setProperty(String key, Object value) {
            super.setProperty(key, value);
            // 当日期分布为true时，需更改周期起始日期
            try {
                if (key.equals(GEN_CONF_DATE_DISTRIBUTION) && (Boolean) value) {
                    defaultGeneratorConfig.setPropertyValue(GEN_CONF_END_DATE, LocalDate.now().toString());
                    resetDateRange(true);
                    return;
                }
                // periodStartTime follows a new start date at once, whether or not distribution is
                // on.
                if (key.equals(GEN_CONF_START_DATE)) {
                    periodStartTime = LocalDate.parse((String) value);
                    if ((Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION)) {
                        resetDateRange(false);
                    }
                    return;
                }
                // The keys handled below only matter while distribution is on.
                if (!(Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION)) {
                    return;
                }
                if (key.equals(GEN_CONF_PERIOD_COUNT)) {
                    periodCountLimit = Integer.parseInt(value.toString());
                    resetDateRange(true);
                } else if (GEN_CONF_PERIOD_DURATION.equals(key) || "generateRow".equals(key)) {
                    resetDateRange(true);
                }
            } catch (Exception e) {
                log.error(e);
            }
        }

        /**
         * Restarts the period cycle along with copying the config: periodCount goes back to 0 and
         * periodStartTime back to the configured start date, so a fresh run begins in the first
         * period. An empty generateRow keeps the previous totalCount.
         */
        @Override
        protected void doInitLocalField() {
            dateDis = (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION);
            String totalCountString = defaultGeneratorConfig.getPropertyValue("generateRow").toString();
            if (StringUtil.isNotEmpty(totalCountString)) {
                totalCount = Long.parseLong(totalCountString);
            }
            periodCountLimit = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_COUNT).toString());
            // 日期分布 初始化
            periodStartTime = LocalDate.parse(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_DATE).toString());
            periodCount = 0;
            String startDateString = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_DATE);
            String endDateString = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_DATE);
            startDate = LocalDate.parse(startDateString);
            endDate = LocalDate.parse(endDateString);
            duration = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_DURATION);
        }

        /**
         * Derives one end of the date range from the other, so that the range spans totalCount /
         * periodCountLimit whole periods, and at least one. With resetStart true the start moves
         * back from the end date; otherwise the end moves forward from the start date. An
         * unrecognised duration leaves the derived date equal to its source, and in every case
         * periodStartTime ends up on the stored start date.
         */
        public void resetDateRange(boolean resetStart) {
            // 重新设置日期范围
            totalCount = Long.parseLong(defaultGeneratorConfig.getPropertyValue("generateRow").toString());
            periodCountLimit = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_COUNT).toString());
            // This is integer division. With 100 rows per period, 1000 rows give 10 periods, 250
            // give 2 with the remainder dropped, and 50 give 0, which is raised to 1 below. A
            // period count of 0 makes this line throw ArithmeticException.
            long numOfPeriods = totalCount / periodCountLimit;
            if (numOfPeriods < 1) {
                numOfPeriods = 1L;
            }

            String duration = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_DURATION);
            if (resetStart) {
                LocalDate startDate = LocalDate.parse((String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_DATE));

                if (EVERY_DAY.equals(duration)) {
                    startDate = startDate.minusDays(numOfPeriods);
                } else if (EVERY_WEEK.equals(duration)) {
                    // Example: 10 weekly periods put the start exactly 10 weeks before the end
                    // date.
                    startDate = startDate.minusWeeks(numOfPeriods);
                } else if (EVERY_MONTH.equals(duration)) {
                    // Month arithmetic clamps to the last valid day, so going back one month from
                    // a 31st can land on the 30th or earlier.
                    startDate = startDate.minusMonths(numOfPeriods);
                }

                defaultGeneratorConfig.setPropertyValue(GEN_CONF_START_DATE, startDate.toString());
            } else {
                LocalDate endDate = LocalDate.parse((String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_DATE));

                if (EVERY_DAY.equals(duration)) {
                    endDate = endDate.plusDays(numOfPeriods);
                } else if (EVERY_WEEK.equals(duration)) {
                    endDate = endDate.plusWeeks(numOfPeriods);
                } else if (EVERY_MONTH.equals(duration)) {
                    endDate = endDate.plusMonths(numOfPeriods);
                }

                defaultGeneratorConfig.setPropertyValue(GEN_CONF_END_DATE, endDate.toString());
            }
            // 更新周期起始日期
            periodStartTime = LocalDate.parse((String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_DATE));
        }

        /**
         * In distribution mode the range is one period wide and moves forward after every
         * periodCountLimit calls; otherwise it is the configured range. In both cases a whole
         * number of days below daysBetween is added to the start, so the end date is never
         * returned, and an equal start and end always return the start.
         */
        @Override
        public Object doGenerate() {
            if (dateDis) {
                periodCount++;
                // Example with a limit of 100 and weekly periods: calls 1 to 100 fall in the first
                // week, and call 101 resets the counter to 1 and moves to the next week.
                if (periodCount > periodCountLimit) {
                    periodCount = 1;
                    if (EVERY_DAY.equals(duration)) {
                        periodStartTime = periodStartTime.plusDays(1);
                    } else if (EVERY_WEEK.equals(duration)) {
                        periodStartTime = periodStartTime.plusWeeks(1);
                    } else if (EVERY_MONTH.equals(duration)) {
                        periodStartTime = periodStartTime.plusMonths(1);
                    }
                }
                startDate = periodStartTime;
                if (EVERY_DAY.equals(duration)) {
                    endDate = startDate.plusDays(1);
                } else if (EVERY_WEEK.equals(duration)) {
                    endDate = startDate.plusWeeks(1);
                } else if (EVERY_MONTH.equals(duration)) {
                    endDate = startDate.plusMonths(1);
                }
            }
            // Counts whole days with the end excluded; a weekly window gives 7, so the offsets run
            // from 0 to 6.
            long daysBetween = ChronoUnit.DAYS.between(startDate, endDate);
            // 生成一个随机的间隔天数
            long randomDays = (long) (Math.random() * daysBetween);
            // 将随机天数加到开始日期，得到随机生成的日期
            LocalDate randomDate = startDate.plusDays(randomDays);
            return randomDate.toString();
        }

        @Override
        protected String[] getOptions(String key) {
            if (key.equals(GEN_CONF_PERIOD_DURATION)) {
                return DURATIONS;
            } else {
                return super.getOptions(key);
            }
        }

        /**
         * Repeats resetDateRange's arithmetic on proposed values without touching the config, then
         * reports whether the derived date passes isDateWithinRange. reverseToStart true steps
         * back from dateToCheck, false steps forward. A parse failure returns false.
         */
        public boolean checkDateRange(String dateToCheck, boolean reverseToStart, long totalRow, int periodCount, String duration) {
            // This division runs outside the try, so a zero periodCount throws ArithmeticException
            // to the caller instead of returning false.
            long numOfPeriods = totalRow / periodCount;
            if (numOfPeriods < 1) {
                numOfPeriods = 1L;
            }
            try {
                if (reverseToStart) {
                    LocalDate startDate = LocalDate.parse(dateToCheck);
                    if (EVERY_DAY.equals(duration)) {
                        startDate = startDate.minusDays(numOfPeriods);
                    } else if (EVERY_WEEK.equals(duration)) {
                        startDate = startDate.minusWeeks(numOfPeriods);
                    } else if (EVERY_MONTH.equals(duration)) {
                        startDate = startDate.minusMonths(numOfPeriods);
                    }
                    return isDateWithinRange(startDate);
                } else {
                    LocalDate endDate = LocalDate.parse(dateToCheck);
                    if (EVERY_DAY.equals(duration)) {
                        endDate = endDate.plusDays(numOfPeriods);
                    } else if (EVERY_WEEK.equals(duration)) {
                        endDate = endDate.plusWeeks(numOfPeriods);
                    } else if (EVERY_MONTH.equals(duration)) {
                        endDate = endDate.plusMonths(numOfPeriods);
                    }
                    return isDateWithinRange(endDate);
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Both bounds are exclusive, so the two boundary days themselves are rejected.
         */
        protected boolean isDateWithinRange(LocalDate date) {
            if (date.isAfter(LocalDate.of(1601, 1, 1)) && date.isBefore(LocalDate.of(9999, 12, 31))) {
                return true;
            }
            return false;
        }

        /**
         * Reads every current setting first, so each case can swap in just the value under test.
         * Any exception becomes false, including parse errors, bad casts and a zero period count
         * thrown from checkDateRange.
         */
        @Override
        public boolean validValue(String key, Object value) {
            try {
                LocalDate startDate = null, endDate = null;
                String startDateString = defaultGeneratorConfig.getPropertyValue(GEN_CONF_START_DATE).toString();
                String endDateString = defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_DATE).toString();
                boolean distribute = (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION);
                String totalRowString = defaultGeneratorConfig.getPropertyValue("generateRow").toString();
                // An empty generateRow falls back to 1000 rows for these checks.
                long totalRow = Long.parseLong(StringUtil.isNotEmpty(totalRowString) ? totalRowString : "1000");
                int periodCountLimit = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_COUNT).toString());
                String duration = (String) defaultGeneratorConfig.getPropertyValue(GEN_CONF_PERIOD_DURATION);
                boolean checkDateRangeResult = true;
                switch (key) {
                    case GEN_CONF_START_DATE:
                        startDateString = value.toString();
                        startDate = LocalDate.parse(startDateString);
                        // isWidgetEnable reports the end date as disabled exactly when
                        // distribution is on, so this branch checks the end date that
                        // resetDateRange would derive.
                        if (!isWidgetEnable(GEN_CONF_END_DATE)) { // 结束日期未启用时，检查推算出的结束日期是否在范围内
                            return checkDateRange(startDateString, false, totalRow, periodCountLimit, duration);
                        }
                        endDate = LocalDate.parse(endDateString);
                        return startDate.isBefore(endDate);
                    case GEN_CONF_END_DATE:
                        endDateString = value.toString();
                        startDate = LocalDate.parse(startDateString);
                        endDate = LocalDate.parse(endDateString);
                        // Unlike the start-date case, an equal start and end are accepted here.
                        return startDate.isBefore(endDate) || startDate.isEqual(endDate);
                    case "generateRow":
                        // The row count only moves dates while distributing. The proposed count is
                        // then checked by stepping back from the current end date.
                        if (!distribute) {
                            return true;
                        }
                        totalRow = Long.parseLong(value.toString());
                        return checkDateRange(endDateString, true, totalRow, periodCountLimit, duration);
                    case GEN_CONF_DATE_DISTRIBUTION:
                        if (!(Boolean) value) {
                            return true;
                        }
                        // The check steps back from the end date stored at the moment of
                        // validation.
                        return checkDateRange(endDateString, true, totalRow, periodCountLimit, duration);
                    case GEN_CONF_PERIOD_COUNT:
                        if (distribute) {
                            periodCountLimit = Integer.parseInt(value.toString());
                            checkDateRangeResult = checkDateRange(endDateString, true, totalRow, periodCountLimit, duration);
                        }
                        // The positive-count test applies whether or not distribution is on. With
                        // it on, the range check must pass too, and a zero count throws inside
                        // checkDateRange and lands in the catch below.
                        return Integer.parseInt(value.toString()) > 0 && checkDateRangeResult;
                    case GEN_CONF_PERIOD_DURATION:
                        if (!distribute) {
                            return true;
                        }
                        duration = value.toString();
                        return checkDateRange(endDateString, true, totalRow, periodCountLimit, duration);
                    default:
                        // Other keys, including the inherited time keys, fall back to
                        // TimeGenerator's checks.
                        return super.validValue(key, value);
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The end date and the period settings are never editable at the same time. With
         * distribution on, duration and count are editable and the end date is derived; with it
         * off, it is the other way round.
         */
        @Override
        protected boolean isWidgetEnable(String key) {
            if (GEN_CONF_PERIOD_DURATION.equals(key)) {
                return (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION);
            } else if (GEN_CONF_PERIOD_COUNT.equals(key)) {
                return (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION);
            } else if (GEN_CONF_END_DATE.equals(key)) {
                return !(Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_DATE_DISTRIBUTION);
            } else {
                return super.isWidgetEnable(key);
            }
        }

    }

    /**
     * Joins a date and a time drawn by two inner generators. This instance holds the union of the
     * date and time keys, but its own doGenerate only concatenates.
     */
    public static class DateTimeGenerator extends DateGenerator {
        protected DateGenerator dateGenerator = null;
        protected TimeGenerator timeGenerator = null;
        protected Map<String, GenProperty> timeConfig;
        protected Map<String, GenProperty> dateConfig;
        /**
         * Reused buffer, cleared at the start of each doGenerate.
         */
        protected StringBuilder sb = new StringBuilder();

        @Override
        public String getGeneratorName() {
            return "GEN_DATETIME";
        }

        /**
         * Date keys come from DateGenerator's version, then the time keys are added. Start and end
         * time use the INNER widget type here, where TimeGenerator uses TIME.
         */
        @Override
        protected void subInitKeys() {
            super.subInitKeys(); // 获取旧keys进行初始化
            defaultGeneratorConfig.addKey(GEN_CONF_START_TIME, "00:00:00", Messages.getMessage("manager.service.generate.generator.text.start_time"), PropertyWidgetType.INNER);
            defaultGeneratorConfig.addKey(GEN_CONF_END_TIME, "23:59:59", Messages.getMessage("manager.service.generate.generator.text.end_time"), PropertyWidgetType.INNER);
            defaultGeneratorConfig.addKey(GEN_CONF_TIME_DISTRIBUTION, false, Messages.getMessage("manager.service.generate.generator.text.time_dis"), PropertyWidgetType.CHECKBOX);
            defaultGeneratorConfig.addKey(GEN_CONF_DIS_START_TIME, "08:00:00", Messages.getMessage("manager.service.generate.generator.text.dis_start_time"), PropertyWidgetType.TIME);
            defaultGeneratorConfig.addKey(GEN_CONF_DIS_END_TIME, "17:00:00", Messages.getMessage("manager.service.generate.generator.text.dis_end_time"), PropertyWidgetType.TIME);
            defaultGeneratorConfig.addKey(GEN_CONF_DIS_PARAM, "80", Messages.getMessage("manager.service.generate.generator.text.dis_param"), PropertyWidgetType.INTEGER);
            defaultGeneratorConfig.addKey(GEN_CONF_HAS_TIMEZONE, false, Messages.getMessage("manager.service.generate.generator.text.has_timezone"), PropertyWidgetType.CHECKBOX);
            defaultGeneratorConfig.addKey(GEN_CONF_SELECTED_ZONE, randomZoneString, Messages.getMessage("manager.service.generate.generator.text.selected_zone"), PropertyWidgetType.COMBO);
        }

        /**
         * Runs the date initialization for this instance, then builds fresh inner generators and
         * gives each its own copy of every config entry, so neither half shares a GenProperty
         * object with this generator or with the other half. subReset calls this again, so the
         * inner generators are replaced rather than reused.
         */
        @Override
        protected void doInitLocalField() {
            super.doInitLocalField();
            dateGenerator = new DateGenerator();
            timeGenerator = new TimeGenerator();
            timeConfig = new LinkedHashMap<>();
            dateConfig = new LinkedHashMap<>();
            // 分成两个map，保存各自config
            defaultGeneratorConfig.getAllConfig().forEach((key, config) -> {
                timeConfig.put(key, new GenProperty(key, config.getValue(), config.getName(), config.getWidgetType()));
                dateConfig.put(key, new GenProperty(key, config.getValue(), config.getName(), config.getWidgetType()));
            });
            // hasNull is switched off in both copies, while this generator's own entry keeps its
            // configured value.
            timeConfig.get("hasNull").setValue(false);
            dateConfig.get("hasNull").setValue(false);
        }

        /**
         * Returns the date string, one space, then HH:mm:ss, or HH:mm:ss followed by an offset
         * when a zone is on. Each inner generator is handed its own config map.
         */
        @Override
        public Object doGenerate() {
            sb.setLength(0);
            sb.append(dateGenerator.generate(dateConfig)).append(" ").append(timeGenerator.generate(timeConfig)); // 自动调用toString方法
            return sb.toString();
        }
    }
}
