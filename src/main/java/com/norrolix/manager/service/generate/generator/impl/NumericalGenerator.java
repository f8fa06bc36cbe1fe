/*
 * Produces numeric values for the data generator. The base class draws a random long between
 * configurable bounds that are both inclusive, and nested subclasses reuse its start/end keys for
 * ages, step sequences and scaled decimals. Each class registers its keys with defaults in
 * subInitKeys and mirrors them into fields in doInitLocalField and setProperty. validValue checks
 * a proposed value against the other cached bound before it is stored. subReset restores the
 * defaults, and in the base and decimal classes it also reloads the cached fields so later
 * validation sees them.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class NumericalGenerator extends AbstractGenerator {

    public static final String GEN_CONF_START = "start";

    public static final String GEN_CONF_END = "end";

    /**
     * Cached copies of the configured bounds, read by validValue to compare a new start with the
     * current end and the reverse; the integer doGenerate does not use them.
     */
    protected long start;

    protected long end;

    @Override
    public String getGeneratorName() {
        return "GEN_INT";
    }

    @Override
    protected void subInitKeys() {
        // Default range is 0 to 100000, and doGenerate treats both ends as reachable.
        defaultGeneratorConfig.addKey(GEN_CONF_START, "0", Messages.getMessage("manager.service.generate.generator.text.num_min"), PropertyWidgetType.INTEGER);
        defaultGeneratorConfig.addKey(GEN_CONF_END, "100000", Messages.getMessage("manager.service.generate.generator.text.num_max"), PropertyWidgetType.INTEGER);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_START);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_END);
        // Reloading the fields after restoring the defaults keeps validValue comparing against the
        // restored bounds; a subclass that overrides doInitLocalField has its own version run
        // here.
        doInitLocalField();
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    @Override
    protected Object doGenerate() {
        // Bounds are parsed from the stored configuration on every call, not taken from the cached
        // fields.
        long start = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
        long end = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_END).toString());
        /*
          配置的end包含在范围内，而randomLong的上界不包含，因此将end加1
        */
        if (end < Long.MAX_VALUE) {
            // The guard stops an end of Long.MAX_VALUE from wrapping to Long.MIN_VALUE; in that
            // one case MAX_VALUE stays exclusive.
            end++;
        }
        // Three cases follow: both bounds non-negative, both non-positive, or a range that
        // straddles zero. The straddling case never computes the full span end - start, which for
        // wide ranges exceeds Long.MAX_VALUE.
        if(start >= 0){

            /*
              当start>=0时，正常生成即可。
             */
            return RandomSource.numberSource().randomLong(start, end);
        } else if(end <= 0){

            /*
             当end<=0时，将区间整体平移offset = -start，在[0, end + offset)内生成随机数，
             再减去offset还原到原区间
             */
            long offset = 0 - start;
            start = 0;
            end = end + offset;
            // Example: start -10, end -2 gives end -1 after the increment and offset 10, so the
            // draw is from [0, 9), that is 0 to 8; subtracting 10 yields -10 to -2.
            return RandomSource.numberSource().randomLong(start, end) - offset;

        }

        /*
        当start<0 且 end>0时，把区间拆成负数部分和正数部分分别生成。
        start取反后作为负数部分的长度（Long.MIN_VALUE取反溢出，改用Long.MAX_VALUE）。
        startProp为选中负数部分的概率，按两部分长度的比例计算：start/(start + end)，
        为避免相加溢出，用两者之比来计算。
         */

        double startProp;
        // Long.MIN_VALUE has no positive counterpart in a long, so the length of the negative part
        // is capped at Long.MAX_VALUE.
        if(start == Long.MIN_VALUE){
            start = Long.MAX_VALUE;
        } else {
            start = 0 - start;
        }

        // Dividing the smaller length by the larger keeps the ratio within [0, 1]. Example: start
        // -3, end 5 becomes lengths 3 and 6; the ratio is 0.5, and startProp = 0.5 / 1.5 = 1/3,
        // which equals 3 / (3 + 6).
        if(start < end){
            startProp = start / (double)end;
            startProp = startProp / (1 + startProp);
        } else{
            startProp = end / (double)start;
            startProp = 1 / (1 + startProp);
        }

        // A new Random on each call decides which side of zero the value falls on.
        Random random = new Random();
        if(random.nextDouble() < startProp){
            //范围：lo = 负数，hi = 0
            return 0 - RandomSource.numberSource().randomLong(0, start);
        }
        //范围：lo = 0, hi = 正数
        return RandomSource.numberSource().randomLong(0, end);

    }

    @Override
    public boolean validValue(String key, Object value) {
        try {
            if (key.equals(GEN_CONF_START)) {
                // A start is accepted only if it is not above the cached end; any parse or cast
                // failure lands in the catch and reports false.
                return checkStartEnd(Long.parseLong(value.toString()), end);
            } else if (key.equals(GEN_CONF_END)) {
                return checkStartEnd(start, Long.parseLong(value.toString()));
            } else {
                // Keys other than start and end go to AbstractGenerator's check.
                return super.validValue(key, value);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setProperty(String key, Object value) {
        // The parent stores the value in the configuration first; the parse then updates the
        // cached bound that validValue compares against.
        super.setProperty(key, value);
        if (key.equals(GEN_CONF_START)) {
            start = Long.parseLong(value.toString());
        }
        if (key.equals(GEN_CONF_END)) {
            end = Long.parseLong(value.toString());
        }
    }

    @Override
    protected void doInitLocalField() {
        start = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
        end = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_END).toString());
    }

    /**
     * The bounds arrive as boxed longs, and equal bounds pass, which gives a one-value range.
     * Subclasses override this method, and validValue dispatches to their version.
     */
    protected boolean checkStartEnd(Object start, Object end) {
        if ((Long) start <= (Long) end) {
            return true;
        }
        return false;
    }

    /**
     * Age variant: defaults to 0 through 100, rejects negative starts and keeps the base random
     * draw.
     */
    public static class AgeGenerator extends NumericalGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_AGE";
        }

        @Override
        protected void subInitKeys() {
            defaultGeneratorConfig.addKey(GEN_CONF_START, "0", Messages.getMessage("manager.service.generate.generator.text.num_min"), PropertyWidgetType.INTEGER);
            defaultGeneratorConfig.addKey(GEN_CONF_END, "100", Messages.getMessage("manager.service.generate.generator.text.num_max"), PropertyWidgetType.INTEGER);
        }

        @Override
        public boolean validValue(String key, Object value) {
            try {
                if (key.equals(GEN_CONF_START)) {
                    long start = Long.parseLong(value.toString());
                    // A start must be non-negative and not above the cached end.
                    if (start >= 0 && checkStartEnd(start, end)) {
                        return true;
                    }
                    return false;
                } else if (key.equals(GEN_CONF_END)) {
                    return checkStartEnd(start, Long.parseLong(value.toString()));
                }
                // Any other key is accepted here without calling the parent's validValue.
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Counter variant: each generate returns current and then advances it by step, so start 5 with
     * step 3 yields 5, 8, 11. The end key is fixed at Long.MAX_VALUE and shown as INNER. The
     * counter is a plain long with no synchronization.
     */
    @Deprecated
    public static class SequenceGenerator extends NumericalGenerator {

        public static final String GEN_CONF_SEQ_STEP = "step";

        protected long current;

        protected int step;

        @Override
        public String getGeneratorName() {
            return "GEN_SEQ";
        }

        @Override
        protected void subInitKeys() {
            defaultGeneratorConfig.addKey(GEN_CONF_START, "0", Messages.getMessage("manager.service.generate.generator.text.num_min"), PropertyWidgetType.INTEGER);
            defaultGeneratorConfig.addKey(GEN_CONF_END, "9223372036854775807", Messages.getMessage("manager.service.generate.generator.text.num_max"), PropertyWidgetType.INNER);
            defaultGeneratorConfig.addKey(GEN_CONF_SEQ_STEP, "1", Messages.getMessage("manager.service.generate.generator.text.seq_step"), PropertyWidgetType.INTEGER);
        }

        @Override
        protected void subModKeys() {
            // Marks the parent's null-related keys as INNER widgets for this generator.
            defaultGeneratorConfig.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
            defaultGeneratorConfig.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
        }

        @Override
        protected void subReset() {
            // Only start and step are restored, and the cached fields are not reloaded here, so
            // current keeps its position until doInitLocalField runs.
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_START);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_SEQ_STEP);
        }

        @Override
        protected void doInitLocalField() {
            start = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
            step = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_SEQ_STEP).toString());
            current = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
        }

        @Override
        public void setProperty(String key, Object value) {
            super.setProperty(key, value);
            if (key.equals(GEN_CONF_SEQ_STEP)) {
                step = Integer.parseInt(value.toString());
            }
            if (key.equals(GEN_CONF_START)) {
                // Setting a new start also rewinds the counter, so the sequence restarts from that
                // value.
                start = Long.parseLong(value.toString());
                current = Long.parseLong(value.toString());
            }
        }

        @Override
        public boolean validValue(String key, Object value) {
            // NumericalGenerator.validValue calls checkStartEnd, which dispatches to the override
            // below, so start and end are judged by the step rule rather than by start <= end.
            return super.validValue(key, value);
        }

        @Override
        protected boolean checkStartEnd(Object start, Object end) {
            // A zero step repeats the same value and is accepted. For a negative step the start
            // must exceed Long.MIN_VALUE - step; with step -2 that bound is MIN_VALUE + 2.
            if (step == 0) {
                return true;
            } else if ((step > 0 && (long) start + step <= Long.MAX_VALUE) || (step < 0 && ((long) start > Long.MIN_VALUE - step))) {
                return true;
            }
            return false;
        }

        @Override
        protected Object doGenerate() {
            // Returns the value before advancing, so the first call gives start itself.
            long result = current;
            current += step;
            return result;
        }
    }


    /**
     * Same sequence as the counter variant, but the counter is an AtomicLong, and this class
     * reports the same name, GEN_SEQ.
     */
    public static class SequenceMultiThreadGenerator extends NumericalGenerator {

        public static final String GEN_CONF_SEQ_STEP = "step";

        protected AtomicLong current;

        protected int step;

        @Override
        public String getGeneratorName() {
            return "GEN_SEQ";
        }

        /**
         * Lets several generator instances share one counter; doInitLocalField keeps an injected
         * counter instead of replacing it.
         */
        public void setCurrent(AtomicLong current) {
            this.current = current;
        }

        @Override
        protected void subInitKeys() {
            defaultGeneratorConfig.addKey(GEN_CONF_START, "0", Messages.getMessage("manager.service.generate.generator.text.num_min"), PropertyWidgetType.INTEGER);
            defaultGeneratorConfig.addKey(GEN_CONF_END, "9223372036854775807", Messages.getMessage("manager.service.generate.generator.text.num_max"), PropertyWidgetType.INNER);
            defaultGeneratorConfig.addKey(GEN_CONF_SEQ_STEP, "1", Messages.getMessage("manager.service.generate.generator.text.seq_step"), PropertyWidgetType.INTEGER);
        }

        @Override
        protected void subModKeys() {
            defaultGeneratorConfig.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
            defaultGeneratorConfig.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
        }

        @Override
        protected void subReset() {
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_START);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_SEQ_STEP);
        }

        @Override
        protected void doInitLocalField() {
            start = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
            step = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_SEQ_STEP).toString());
            // A counter is created only when none exists, so a shared or existing counter keeps
            // its position, and a later change of start does not move it.
            if (current == null) {
                long cur = Long.parseLong(defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString());
                current = new AtomicLong(cur);
            }
        }

        @Override
        public boolean validValue(String key, Object value) {
            return super.validValue(key, value);
        }

        @Override
        protected boolean checkStartEnd(Object start, Object end) {
            if (step == 0) {
                return true;
            } else if ((step > 0 && (long) start + step <= Long.MAX_VALUE) || (step < 0 && ((long) start > Long.MIN_VALUE - step))) {
                return true;
            }
            return false;
        }

        @Override
        protected Object doGenerate() {
            // getAndAdd reads the old value and adds step as one atomic operation, so callers
            // sharing current do not lose increments.
            return current.getAndAdd(step);
        }
    }

    /**
     * Decimal variant: draws a value between start and end and returns it as a String rounded to
     * scale fractional digits. It uses double arithmetic for scales up to 13 and BigDecimal above
     * that.
     */
    public static class DecimalGenerator extends NumericalGenerator {

        public static final String GEN_CONF_DECIMAL_SCALE = "decimalScale";

        protected int scale;

        /**
         * Stays true until doInitLocalField decides from the scale which path to use.
         */
        protected boolean useBigDecimal = true;

        protected BigDecimal decStart, decEnd, decRange;

        protected double doubleStart, doubleEnd, doubleRange;

        protected DecimalFormat doubleDecimalFormat;

        protected Random random = new Random();

        @Override
        public String getGeneratorName() {
            return "GEN_DEC";
        }

        @Override
        protected void subInitKeys() {
            defaultGeneratorConfig.addKey(GEN_CONF_START, "0.00", Messages.getMessage("manager.service.generate.generator.text.num_min"), PropertyWidgetType.DECIMAL);
            defaultGeneratorConfig.addKey(GEN_CONF_END, "1000.00", Messages.getMessage("manager.service.generate.generator.text.num_max"), PropertyWidgetType.DECIMAL);
            defaultGeneratorConfig.addKey(GEN_CONF_DECIMAL_SCALE, "2", Messages.getMessage("manager.service.generate.generator.text.dec_scale"), PropertyWidgetType.INTEGER);
        }

        @Override
        protected void subReset() {
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_DECIMAL_SCALE);
            super.subReset();
        }

        @Override
        public void setProperty(String key, Object value) {
            // Unlike the parent class, this skips super.setProperty and stores only the BigDecimal
            // bounds, because Long parsing would fail on decimal text. decRange is not recomputed
            // here, only in doInitLocalField, which the next generate runs again.
            if (validKey(key)) {
                defaultGeneratorConfig.setPropertyValue(key, value);
                localFieldSet = false;
            }
            if (key.equals(GEN_CONF_START)) {
                decStart = new BigDecimal(value.toString());
            }
            if (key.equals(GEN_CONF_END)) {
                decEnd = new BigDecimal(value.toString());
            }
            if (key.equals(GEN_CONF_DECIMAL_SCALE)) {
                scale = Integer.parseInt(value.toString());
            }
        }

        @Override
        public boolean validValue(String key, Object value) {
            try {
                if (key.equals(GEN_CONF_START)) {
                    // Start must be numeric and not exceed decEnd. If decEnd is still null,
                    // compareTo throws and the catch returns false.
                    if (checkNumber(value.toString(), false, true) && new BigDecimal(value.toString()).compareTo(decEnd) <= 0) {
                        return true;
                    }
                    return false;
                } else if (key.equals(GEN_CONF_END)) {
                    if (checkNumber(value.toString(), false, true) && new BigDecimal(value.toString()).compareTo(decStart) >= 0) {
                        return true;
                    }
                    return false;
                } else if (key.equals(GEN_CONF_DECIMAL_SCALE)) {
                    // Scale must be a positive integer.
                    if (checkNumber(value.toString(), true, false) && Integer.parseInt(value.toString()) > 0) {
                        return true;
                    }
                    return false;
                } else {
                    return super.validValue(key, value);
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected boolean checkStartEnd(Object start, Object end) {
            // Unlike the base rule, equal bounds fail here.
            if (((BigDecimal) start).compareTo((BigDecimal) end) < 0) {
                return true;
            }
            return false;
        }

        @Override
        protected void doInitLocalField() {
            scale = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_DECIMAL_SCALE).toString());
            String endString = defaultGeneratorConfig.getPropertyValue(GEN_CONF_END).toString();
            String startString = defaultGeneratorConfig.getPropertyValue(GEN_CONF_START).toString();
            decEnd = new BigDecimal(endString);
            decStart = new BigDecimal(startString);
            // decRange is computed once here and reused by every BigDecimal draw; with start 0.00
            // and end 1000.00 it is 1000.00.
            decRange = decEnd.subtract(decStart);
            try {
                // Double copies of the same bounds serve the double path; if either string does
                // not parse as a double, the catch switches to BigDecimal.
                doubleEnd = Double.parseDouble(endString);
                doubleStart = Double.parseDouble(startString);
                doubleRange = doubleEnd - doubleStart;
                // With scale 2 the pattern is "0.00": 5.5 formats as "5.50", and 0.5 formats as
                // "0.50" because "0" prints a leading zero.
                String doublePattern = "0.";
                for (int i = 0; i < scale; i++) {
                    doublePattern += "0";
                }
                // Locale.ROOT fixes '.' as the decimal separator whatever the default locale is.
                doubleDecimalFormat = new DecimalFormat(doublePattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
                useBigDecimal = scale > 13;// 超过13位小数时改用BigDecimal
            } catch (NumberFormatException e) {
                useBigDecimal = true;
            }
        }

        @Override
        protected Object doGenerate() {
            if (useBigDecimal) {
                return doGenerateWithBigDecimal();
            } else {
                return doGenerateWithDouble();
            }
        }

        protected Object doGenerateWithDouble() {
            // nextDouble lies in [0, 1), so before formatting the value lies in [start, end).
            // DecimalFormat rounds HALF_EVEN by default, and rounding can still reach end: 999.996
            // with scale 2 formats as 1000.00.
            double randomValue = doubleStart + doubleRange * random.nextDouble();
            return doubleDecimalFormat.format(randomValue);
        }

        protected Object doGenerateWithBigDecimal() {
            // new BigDecimal(double) keeps the double's exact binary expansion. The sum is then
            // rounded HALF_UP to scale digits, so start 0, range 10, scale 14 and a draw of 0.25
            // give 2.50000000000000.
            BigDecimal randomBigDecimal = new BigDecimal(random.nextDouble());
            BigDecimal scaledRandomValue = decStart.add(decRange.multiply(randomBigDecimal)).setScale(scale, RoundingMode.HALF_UP);
            return scaledRandomValue.toString();
        }
    }
}
