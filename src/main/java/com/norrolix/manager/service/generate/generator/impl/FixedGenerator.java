/*
 * Returns the configured fixedValue setting on every call, with the text "0" as its default. The
 * nested NullGenerator keeps the same settings but always returns null.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

/**
 * 固定值生成器，直接返回配置的固定值
 */
public class FixedGenerator extends AbstractGenerator {
    public static final String GEN_CONF_FIX_VAL = "fixedValue";

    @Override
    public String getGeneratorName() {
        return "GEN_FIX";
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_FIX_VAL, "0",
            Messages.getMessage("manager.service.generate.generator.text.fix_val"), PropertyWidgetType.TEXT);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_FIX_VAL);
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    @Override
    public Object doGenerate() {
        // The stored object is returned without conversion, so its type is whatever was last
        // stored for the key.
        return defaultGeneratorConfig.getPropertyValue(GEN_CONF_FIX_VAL);
    }

    public static class NullGenerator extends FixedGenerator {
        public NullGenerator() {
            // Marks hasNull, nullPercentage and the fixed value as INNER widgets. doGenerate below
            // never reads any of them.
            defaultGeneratorConfig.setPropertyWidgetType("hasNull", PropertyWidgetType.INNER);
            defaultGeneratorConfig.setPropertyWidgetType("nullPercentage", PropertyWidgetType.INNER);
            defaultGeneratorConfig.setPropertyWidgetType(GEN_CONF_FIX_VAL, PropertyWidgetType.INNER);
        }

        @Override
        public String getGeneratorName() {
            return "GEN_NULL";
        }

        @Override
        public Object doGenerate() {
            return null;
        }
    }
}
