/*
 * Generates strings that match a regular expression held in the configuration, using the RgxGen
 * library. getRgxGen builds the RgxGen lazily from the current pattern and caches it. Changing the
 * pattern through setProperty, or resetting, clears the cache so the next use rebuilds it. Nested
 * subclasses either leave the pattern editable, derive it from length limits, or set a fixed
 * default by overriding getRegexPattern, which subInitKeys uses as the key's default value.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;
import com.github.curiousoddman.rgxgen.RgxGen;
import com.github.curiousoddman.rgxgen.iterators.StringIterator;

import java.math.BigInteger;
import java.util.Optional;

public abstract class RegexGenerator extends AbstractGenerator {

    /**
     * Cache tied to the current pattern; null means it must be rebuilt before use.
     */
    protected RgxGen rgxGen;

    public static final String GEN_CONF_REG_PT = "regexPattern";


    /**
     * Subclasses override this to supply their default pattern; the base default comes from a
     * localized message.
     */
    protected String getRegexPattern() {
        return Messages.getMessage("manager.service.generate.generator.text.reg_pat_default");
    }


    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_REG_PT, getRegexPattern(), Messages.getMessage("manager.service.generate.generator.text.reg_pattern"), PropertyWidgetType.MULTITEXT);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_REG_PT);
        rgxGen = null;
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    @Override
    public void setProperty(String key, Object value) {
        // Clearing before the new pattern is stored makes the next getRgxGen build from the new
        // pattern rather than the old one.
        if (GEN_CONF_REG_PT.equals(key)) {
            rgxGen = null;
        }
        super.setProperty(key, value);
    }


    protected RgxGen getRgxGen() {
        if (rgxGen == null) {
            // Built from whatever pattern is stored at the first use after a clear.
            rgxGen = new RgxGen(defaultGeneratorConfig.getPropertyValue(GEN_CONF_REG_PT).toString());
        }
        return rgxGen;
    }

    @Override
    protected String doGenerate() {
        return getRgxGen().generate();
    }

    /**
     * These three methods delegate to the cached RgxGen, so they reflect the same pattern as
     * doGenerate.
     */
    public Optional<BigInteger> getUniqueEstimation() {
        return getRgxGen().getUniqueEstimation();
    }

    public StringIterator iterateUnique() {
        return getRgxGen().iterateUnique();
    }

    public String generateNotMatching() {
        return getRgxGen().generateNotMatching();
    }


    /**
     * The pattern stays an editable setting, since subModKeys changes no widget types.
     */
    public static class PlainRegexGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_REG";
        }

        @Override
        protected void subModKeys() {
        }
    }

    /**
     * Produces alphanumeric text with a length between minChar and maxChar. The pattern key is
     * hidden and rewritten from those two limits.
     */
    public static class RandomTextGenerator extends RegexGenerator {

        public static final String GEN_CONF_MIN_CHAR = "minChar";

        public static final String GEN_CONF_MAX_CHAR = "maxChar";

        @Override
        public String getGeneratorName() {
            return "GEN_TEXT";
        }

        @Override
        protected void subInitKeys() {
            super.subInitKeys();
            defaultGeneratorConfig.addKey(GEN_CONF_MIN_CHAR, "0", Messages.getMessage("manager.service.generate.generator.text.min_char"), PropertyWidgetType.INTEGER);
            defaultGeneratorConfig.addKey(GEN_CONF_MAX_CHAR, "888", Messages.getMessage("manager.service.generate.generator.text.max_char"), PropertyWidgetType.INTEGER);
        }

        @Override
        protected void subModKeys() {
            defaultGeneratorConfig.setPropertyWidgetType(GEN_CONF_REG_PT, PropertyWidgetType.INNER);
        }

        @Override
        protected void subReset() {
            super.subReset();
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_MIN_CHAR);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_MAX_CHAR);
            // Regenerating after the limits are restored keeps the stored pattern in step with
            // them: [a-zA-Z0-9]{0,888} for the defaults.
            generatePattern();
        }

        @Override
        public void setProperty(String key, Object value) {
            // The parent clears the cache only for the pattern key, so a change to either limit
            // clears it here and rebuilds the pattern from both stored limits.
            super.setProperty(key, value);
            if (GEN_CONF_MIN_CHAR.equals(key) || GEN_CONF_MAX_CHAR.equals(key)) {
                rgxGen = null;
                generatePattern();
            }
        }

        @Override
        protected void doInitLocalField() {
            rgxGen = null;
            generatePattern();
        }

        public void generatePattern() {
            // Writes directly with setPropertyValue, which leaves rgxGen alone, so callers clear
            // it themselves as setProperty and doInitLocalField do. With min 3 and max 8 the
            // pattern becomes [a-zA-Z0-9]{3,8}.
            defaultGeneratorConfig.setPropertyValue(GEN_CONF_REG_PT, "[a-zA-Z0-9]{" + defaultGeneratorConfig.getPropertyValue(GEN_CONF_MIN_CHAR) + "," + defaultGeneratorConfig.getPropertyValue(GEN_CONF_MAX_CHAR) + "}");
        }


        @Override
        public boolean validValue(String key, Object value) {
            try {
                if (GEN_CONF_MIN_CHAR.equals(key)) {
                    int min = Integer.parseInt(value.toString());
                    // Min must be non-negative and no greater than the stored max; with max 888, a
                    // min of 900 is rejected. Max is checked against the stored min the same way.
                    if (min >= 0 && min <= Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_MAX_CHAR).toString())) {
                        return true;
                    }
                    return false;
                } else if (GEN_CONF_MAX_CHAR.equals(key)) {
                    int max = Integer.parseInt(value.toString());
                    if (max >= 0 && max >= Integer.parseInt(defaultGeneratorConfig.getPropertyValue(GEN_CONF_MIN_CHAR).toString())) {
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

    }

    public static class OrderNoGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_ORDERNO";
        }

        @Override
        protected String getRegexPattern() {
            // Fixed-pattern variants like this one override only the default pattern; this one
            // gives twelve random digits.
            return "\\d{12}";
        }
    }

    public static class TradeNoGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_TRADENO";
        }

        @Override
        protected String getRegexPattern() {
            return "\\d{16}";
        }
    }

    public static class BarcodeGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_BARCOD";
        }

        @Override
        protected String getRegexPattern() {
            return "\\d{13}";
        }
    }

    public static class SkuGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_SKU";
        }

        @Override
        protected String getRegexPattern() {
            return "[A-Z0-9]{8}";
        }
    }

    public static class MobileGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_MOBILE";
        }

        @Override
        protected String getRegexPattern() {
            // Eleven digits: a leading 1, a second and third digit from the listed pairs, then
            // eight more digits.
            return "1([38][0-9]|4[579]|5[0-9]|6[6]|7[0135678]|9[89])\\d{8}";
        }
    }

    public static class MacAddressGenerator extends RegexGenerator {

        @Override
        public String getGeneratorName() {
            return "GEN_MAC";
        }

        @Override
        protected String getRegexPattern() {
            // Six two-character hex pairs joined by colons, in either letter case.
            return "([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})";
        }
    }

}
