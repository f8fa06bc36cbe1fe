/*
 * Produces a random nickname whose style is chosen by the nickType combo among English, Chinese
 * and pinyin labels. Each style calls a different method of the random library's person-info
 * source with its own numeric argument. The combo defaults to the English label and every widget
 * stays enabled.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

// 昵称生成器
public class NickNameGenerator extends AbstractGenerator {
    public static final String GEN_CONF_NICK_TYPE = "nickType";
    /**
     * Labels are localized message texts, and doGenerate compares the stored type against them by
     * string equality.
     */
    public static final String ENGLISH = Messages.getMessage("manager.service.generate.generator.text.nick_en");
    public static final String CHINESE = Messages.getMessage("manager.service.generate.generator.text.nick_ch");
    public static final String PINYIN = Messages.getMessage("manager.service.generate.generator.text.nick_py");
    public static final String[] nicknameOptions = new String[]{ENGLISH, CHINESE, PINYIN};

    @Override
    public String getGeneratorName() {
        return "GEN_NICKNAME";
    }

    @Override
    protected Object doGenerate() {
        String nickType = defaultGeneratorConfig.getPropertyValue(GEN_CONF_NICK_TYPE).toString();
        // Stays null when the stored type matches none of the three labels, so such a value makes
        // the generated result null.
        Object str = null;
        if (ENGLISH.equals(nickType)) {
            str = RandomSource.personInfoSource().randomNickName(15);
        } else if (CHINESE.equals(nickType)) {
            str = RandomSource.personInfoSource().randomChineseNickName(8);
        } else if (PINYIN.equals(nickType)) {
            str = RandomSource.personInfoSource().randomPinyinNickName(4);
        }
        return str;
    }

    @Override
    protected void subInitKeys() {
        // The default is the first option, the English label.
        defaultGeneratorConfig.addKey(GEN_CONF_NICK_TYPE, nicknameOptions[0], Messages.getMessage("manager.service.generate.generator.text.nickname"), PropertyWidgetType.COMBO);
    }

    @Override
    protected void subReset() {
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_NICK_TYPE);
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    @Override
    protected String[] getOptions(String key) {
        if (key.equals(GEN_CONF_NICK_TYPE)) {
            // The combo offers the three labels in the array's order: English, Chinese, pinyin.
            return nicknameOptions;
        }
        return super.getOptions(key);
    }
}
