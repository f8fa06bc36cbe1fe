/*
 * Produces random SQL interval literals such as INTERVAL '05-11' YEAR TO MONTH. Three config keys
 * choose the interval kind, the digit count of the leading field and the number of
 * fractional-second digits. getRegPattern turns these settings into a regular expression, and
 * RgxGen emits strings that match it. The compiled RgxGen is cached in a single field. It is built
 * lazily on the first generation and dropped whenever one of the three keys is set or the
 * generator is reset, so the next value follows the new settings.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;
import com.github.curiousoddman.rgxgen.RgxGen;

/**
 * 间隔数据类型生成器
 */
public class DmIntervalGenerator extends AbstractGenerator {
    public static final String GEN_CONF_INTERVAL_TYPE = "intervalType"; // 间隔类型
    public static final String GEN_CONF_LEADING_PRECISION = "leadingPrecision"; // 领前精度
    public static final String GEN_CONF_SECOND_PRECISION = "secondPrecision"; // 秒精度

    /**
     * Index 0 is the default type. The same names serve as the combo options, as the values
     * validValue accepts and as the case labels in getRegPattern, so a new entry needs a matching
     * case there.
     */
    public static final String[] INTERVAL_TYPES = { "INTERVAL YEAR TO MONTH",
            "INTERVAL YEAR", "INTERVAL MONTH", "INTERVAL DAY",
            "INTERVAL DAY TO HOUR", "INTERVAL DAY TO MINUTE",
            "INTERVAL DAY TO SECOND", "INTERVAL HOUR", "INTERVAL HOUR TO MINUTE",
            "INTERVAL HOUR TO SECOND", "INTERVAL MINUTE",
            "INTERVAL MINUTE TO SECOND", "INTERVAL SECOND" };

    /**
     * Cached generator for the current settings; null means it must be rebuilt from config before
     * the next value.
     */
    private RgxGen rgxGen;

    @Override
    public String getGeneratorName() {
        return "GEN_INTERVAL";
    }

    @Override
    protected Object doGenerate() {
        // Each call draws a fresh random match from the cached pattern, rebuilding the pattern
        // first if it was invalidated.
        return getRgxGen().generate();
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_INTERVAL_TYPE, INTERVAL_TYPES[0],
                Messages.getMessage("manager.service.generate.generator.text.interval_type"),
                PropertyWidgetType.COMBO);
        defaultGeneratorConfig.addKey(GEN_CONF_LEADING_PRECISION, "2",
                Messages.getMessage("manager.service.generate.generator.text.lead_prec"),
                PropertyWidgetType.INTEGER);
        defaultGeneratorConfig.addKey(GEN_CONF_SECOND_PRECISION, "6",
                Messages.getMessage("manager.service.generate.generator.text.sec_prec"),
                PropertyWidgetType.INTEGER);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_INTERVAL_TYPE);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_LEADING_PRECISION);
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_SECOND_PRECISION);
        // Clearing the cache makes the restored defaults take effect on the next generation.
        rgxGen = null;
    }

    @Override
    public void setProperty(String key, Object value) {
        super.setProperty(key, value);

        // A change to any key that feeds the pattern invalidates the cache; other keys leave it
        // alone.
        if (key.equals(GEN_CONF_INTERVAL_TYPE)
                || key.equals(GEN_CONF_LEADING_PRECISION)
                || key.equals(GEN_CONF_SECOND_PRECISION)) {
            rgxGen = null;
        }
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        // Second precision only matters for the four types whose pattern ends in seconds and
        // appends secDot, so the widget is disabled for every other type.
        if (key.equals(GEN_CONF_SECOND_PRECISION)) {
            String typeName = defaultGeneratorConfig
                    .getPropertyValue(GEN_CONF_INTERVAL_TYPE).toString();
            switch (typeName) {
            case "INTERVAL SECOND":
            case "INTERVAL MINUTE TO SECOND":
            case "INTERVAL HOUR TO SECOND":
            case "INTERVAL DAY TO SECOND":
                return true;
            default:
                return false;
            }
        }
        return true;
    }

    @Override
    protected String[] getOptions(String key) {
        if (key.equals(GEN_CONF_INTERVAL_TYPE)) {
            return INTERVAL_TYPES;
        }
        return super.getOptions(key);
    }

    @Override
    public boolean validValue(String key, Object value) {
        // A null or non-numeric value throws in toString or parseInt, and the catch below reports
        // it as invalid.
        try {
            switch (key) {
            case GEN_CONF_INTERVAL_TYPE:
                String v = value.toString();
                for (String type : INTERVAL_TYPES) {
                    if (type.equals(v)) {
                        return true;
                    }
                }
                return false;
            case GEN_CONF_LEADING_PRECISION:
                int val = Integer.parseInt(value.toString());
                // The leading field may have 1 to 9 digits.
                if (val < 1 || val > 9) {
                    return false;
                }
                return true;
            case GEN_CONF_SECOND_PRECISION:
                int val1 = Integer.parseInt(value.toString());
                // The fraction may have 0 to 6 digits; 0 removes the fractional part entirely.
                if (val1 < 0 || val1 > 6) {
                    return false;
                }
                return true;
            default:
                break;
            }
            return super.validValue(key, value);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads the three config values as strings and parses the two precisions; the defaults give
     * INTERVAL YEAR TO MONTH, 2 and 6.
     */
    protected RgxGen getRgxGen() {
        if (rgxGen == null) {
            String type = defaultGeneratorConfig
                    .getPropertyValue(GEN_CONF_INTERVAL_TYPE).toString();
            int leadingPrecision = Integer
                    .parseInt(defaultGeneratorConfig
                            .getPropertyValue(GEN_CONF_LEADING_PRECISION)
                            .toString());
            int secondPrecision = Integer
                    .parseInt(defaultGeneratorConfig
                            .getPropertyValue(GEN_CONF_SECOND_PRECISION)
                            .toString());
            rgxGen = new RgxGen(
                    getRegPattern(type, leadingPrecision, secondPrecision));
        }
        return rgxGen;
    }

    protected String getRegPattern(String intervalType, int leadingPrecision,
            int secondPrecision) {
        // With precision 3 this becomes (\.\d{3}) and yields a fraction like .482; with 0 it is
        // empty and no dot is emitted.
        String secDot = secondPrecision == 0 ? ""
                : "(\\.\\d{" + secondPrecision + "})";
        switch (intervalType) {
        case "INTERVAL YEAR TO MONTH":
            // The month field is limited to 00-11. With leading precision 2, a result looks like
            // INTERVAL '37-08' YEAR TO MONTH.
            return "INTERVAL '\\d{" + leadingPrecision
                    + "}-(0[0-9]|1[01])' YEAR TO MONTH";
        case "INTERVAL YEAR":
            return "INTERVAL '\\d{" + leadingPrecision + "}' YEAR";
        case "INTERVAL MONTH":
            return "INTERVAL '\\d{" + leadingPrecision + "}' MONTH";
        case "INTERVAL DAY":
            return "INTERVAL '\\d{" + leadingPrecision + "}' DAY";
        case "INTERVAL DAY TO HOUR":
            // The hour field is limited to 00-23.
            return "INTERVAL '\\d{" + leadingPrecision
                    + "} (0[0-9]|1[0-9]|2[0-3])' DAY TO HOUR";
        case "INTERVAL DAY TO MINUTE":
            // Hours are limited to 00-23 and minutes to 00-59.
            return "INTERVAL '\\d{" + leadingPrecision
                    + "} (0[0-9]|1[0-9]|2[0-3]):(0[0-9]|[1-5][0-9])' DAY TO MINUTE";
        case "INTERVAL DAY TO SECOND":
            // With leading precision 2 and second precision 6, this can yield INTERVAL '04
            // 17:05:59.120034' DAY TO SECOND.
            return "INTERVAL '\\d{" + leadingPrecision
                    + "} (0[0-9]|1[0-9]|2[0-3]):(0[0-9]|[1-5][0-9]):(0[0-9]|[1-5][0-9])"
                    + secDot + "' DAY TO SECOND";
        case "INTERVAL HOUR":
            return "INTERVAL '\\d{" + leadingPrecision + "}' HOUR";
        case "INTERVAL HOUR TO MINUTE":
            // The leading field here is the hour count itself, so it is only bounded by its digit
            // count, not capped at 23.
            return "INTERVAL '\\d{" + leadingPrecision
                    + "}:(0[0-9]|[1-5][0-9])' HOUR TO MINUTE";
        case "INTERVAL HOUR TO SECOND":
            return "INTERVAL '\\d{" + leadingPrecision
                    + "}:(0[0-9]|[1-5][0-9]):(0[0-9]|[1-5][0-9])" + secDot
                    + "' HOUR TO SECOND";
        case "INTERVAL MINUTE":
            return "INTERVAL '\\d{" + leadingPrecision + "}' MINUTE";
        case "INTERVAL MINUTE TO SECOND":
            return "INTERVAL '\\d{" + leadingPrecision + "}:(0[0-9]|[1-5][0-9])"
                    + secDot + "' MINUTE TO SECOND";
        case "INTERVAL SECOND":
            return "INTERVAL '\\d{" + leadingPrecision + "}" + secDot
                    + "' SECOND";
        }
        // Reached only for a type name outside INTERVAL_TYPES.
        return null;
    }

}
