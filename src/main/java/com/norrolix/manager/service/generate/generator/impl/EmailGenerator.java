/*
 * Builds random email addresses. It joins a pinyin local part and a random number with the value
 * the parent enum generator returns as the domain. A default domain list is registered under
 * valueText as newline-separated text and restored on reset.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.apifan.common.random.util.PinyinUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

public class EmailGenerator extends EnumGenerator.LightEnumGenerator {

    @Override
    public String getGeneratorName() {
        return "GEN_EMAIL";
    }

    @Override
    protected Object doGenerate() {
        // The parent's generated value is used unchanged as the part after @.
        String suffix = (String) super.doGenerate();
        String prefix = RandomSource.personInfoSource().randomChineseName();
        // A random Chinese name is converted to pinyin, and then a number from randomInt(0, 10000)
        // is appended, giving a local part such as a pinyin name followed by 731.
        prefix = PinyinUtils.toPinyin(prefix, true);
        prefix += RandomSource.numberSource().randomInt(0, 10000);
        return prefix + "@" + suffix;
    }

    @Override
    protected void subInitKeys() {

        super.subInitKeys();
        // The platform line separator joins the default domains, one per line.
        String warp = System.lineSeparator();
        String text = "qq.com" + warp + "163.com" + warp + "126.com" + warp
                + "sina.com" + warp + "sohu.com" + warp + "gmail.com" + warp
                + "hotmail.com" + warp + "yahoo.com" + warp + "live.com" + warp
                + "msn.com" + warp + "outlook.com" + warp + "icloud.com" + warp
                + "foxmail.com" + warp + "sogou.com";
        defaultGeneratorConfig.addKey("valueText", text,
                Messages.getMessage("manager.service.generate.generator.text.email_domain"),
                PropertyWidgetType.MULTITEXT);

    }

    @Override
    protected void subModKeys() {
        super.subModKeys();
    }

    @Override
    protected void subReset() {
        super.subReset();
        // Restores the domain list after the parent has reset its own state.
        defaultGeneratorConfig.restoreDefaultValue("valueText");
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        // Every key's widget stays enabled, whatever the parent would decide.
        return true;
    }

}
