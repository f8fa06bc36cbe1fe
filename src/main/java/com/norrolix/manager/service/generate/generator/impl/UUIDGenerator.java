/*
 * Generates a random UUID string on each call, with or without its hyphens, as set by one checkbox
 * key that defaults to off.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.util.UUID;

public class UUIDGenerator extends AbstractGenerator {

    public static final String GEN_CONF_HAS_HYPHEN = "hasHyphen";

    protected boolean hasHyphen;

    @Override
    public String getGeneratorName() {
        return "GEN_UUID";
    }


    @Override
    protected void doInitLocalField() {
        // The cast expects a Boolean stored under the key, as the default false is.
        hasHyphen = (boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_HYPHEN);
    }

    @Override
    protected Object doGenerate() {
        UUID uuid = UUID.randomUUID();
        if (hasHyphen) {
            return uuid.toString();
        } else {
            // Removing the four hyphens leaves 32 hex characters instead of 36.
            return uuid.toString().replace("-", "");
        }
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_HAS_HYPHEN, false, Messages.getMessage("manager.service.generate.generator.text.uuid_hyphen"), PropertyWidgetType.CHECKBOX);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_HAS_HYPHEN);
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }
}
