/*
 * Returns a random person name from the random library's person-info source: an English name when
 * the nameEn checkbox is set, a Chinese name otherwise. The checkbox defaults to false and is the
 * only option, and every widget stays enabled.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

// 姓名生成器
public class NameGenerator extends AbstractGenerator {
    public static final String GEN_CONF_NAME_EN = "nameEn";

    @Override
    public String getGeneratorName() {
        return "GEN_NAME";
    }

    @Override
    protected Object doGenerate() {
        // The cast unboxes the stored option, so it expects a Boolean under nameEn.
        if ((boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_NAME_EN)) {
            // 生成英文姓名
            return RandomSource.personInfoSource().randomEnglishName();
        } else {
            // 生成中文姓名
            return RandomSource.personInfoSource().randomChineseName();
        }
    }

    @Override
    protected void subInitKeys() {
        defaultGeneratorConfig.addKey(GEN_CONF_NAME_EN, false, Messages.getMessage("manager.service.generate.generator.text.name_en"), PropertyWidgetType.CHECKBOX);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_NAME_EN);
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }
}
