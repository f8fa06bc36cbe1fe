/*
 * Generates random identity card numbers through RandomSource's person info source, using a
 * province, a gender and a date range taken from the config. The province and gender combos list a
 * random choice first, followed by the province names or the two genders. doGenerate resolves a
 * random choice again on each call. Begin and end dates are parsed into fields by
 * doInitLocalField, and validValue keeps the begin date strictly before the end date.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.RandomSource;
import com.apifan.common.random.constant.Province;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class IDCardGenerator extends AbstractGenerator {

    public final static  String GEN_CONF_ID_PROVINCE = "province";
    public final static  String GEN_CONF_ID_GENDER = "gender";
    public final static  String GEN_CONF_BEGIN_DATE = "beginDate";
    public final static  String GEN_CONF_END_DATE = "endDate";

    public static final String RANDOM_GENDER = Messages.getMessage("manager.service.generate.generator.text.rand_gender");

    /**
     * Index 0 is the random choice, 1 male and 2 female; the config stores these localized texts,
     * and doGenerate compares against them by position.
     */
    public static final String[] GENDER_TEXT = { RANDOM_GENDER,
            Messages.getMessage("manager.service.generate.generator.text.gender_male"),
            Messages.getMessage("manager.service.generate.generator.text.gender_female"),
           };

    public static final String RANDOM_PROVINCE = Messages.getMessage("manager.service.generate.generator.text.random_province");

    /**
     * One slot longer than the number of Province constants, to hold the leading random entry.
     */
    public static final String[] PROVINCE_TEXT = new String[Province.values().length + 1];

    {
        // Filled when an instance is created: slot 0 holds the random label and slot i+1 holds the
        // name of the i-th Province.
        PROVINCE_TEXT[0] = RANDOM_PROVINCE;
        for (int i = 0; i < Province.values().length; i++) {
            PROVINCE_TEXT[i + 1] = Province.values()[i].getName();
        }
    }

    protected LocalDate beginDate;
    protected LocalDate endDate;

    @Override
    public String getGeneratorName() {
        return "GEN_IDCARD";
    }

    @Override
    protected void doInitLocalField() {
        // Both dates must be ISO text such as yyyy-MM-dd; LocalDate.parse throws
        // DateTimeParseException otherwise.
        beginDate = LocalDate.parse((String)this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_BEGIN_DATE));
        endDate = LocalDate.parse((String)this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_DATE));
    }

    @Override
    protected Object doGenerate() {
        String provinceStr = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_ID_PROVINCE).toString();
        if (provinceStr.equals(RANDOM_PROVINCE)) {
            // The random choice is replaced by a province name, which is then matched against the
            // enum below.
            provinceStr = RandomSource.areaSource().randomProvince();
        }
        // Province.BJ is used when the name matches no Province constant.
        Province province = Province.BJ;
        for (Province p : Province.values()) {
            if (provinceStr.equals(p.getName())) {
                province = p;
                break;
            }
        }
        String genderStr = this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_ID_GENDER).toString();
        // A male number is made when male is chosen, or when random is chosen and Math.random() is
        // above 0.5; female, random with a draw of 0.5 or less, or any other text gives a female
        // number.
        if (genderStr.equals(GENDER_TEXT[1]) || (genderStr.equals(GENDER_TEXT[0]) && Math.random() > 0.5)) {
            return RandomSource.personInfoSource().randomMaleIdCard(province, beginDate, endDate);
        } else {
            return RandomSource.personInfoSource().randomFemaleIdCard(province, beginDate, endDate);
        }
    }

    @Override
    protected void subInitKeys() {
        this.defaultGeneratorConfig.addKey(GEN_CONF_ID_PROVINCE, RANDOM_PROVINCE,
                Messages.getMessage("manager.service.generate.generator.text.province"), PropertyWidgetType.COMBO);
        this.defaultGeneratorConfig.addKey(GEN_CONF_ID_GENDER, RANDOM_GENDER,
                Messages.getMessage("manager.service.generate.generator.text.gender"), PropertyWidgetType.COMBO);
        this.defaultGeneratorConfig.addKey(GEN_CONF_BEGIN_DATE, "1900-01-01",
                Messages.getMessage("manager.service.generate.generator.text.begin_date"), PropertyWidgetType.DATE);

        // The end date default is the current day, fixed at the moment the keys are initialised.
        LocalDate currentDate = LocalDate.now();
    // 定义日期时间格式
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // 格式化日期
    String formattedDate = currentDate.format(formatter);
        this.defaultGeneratorConfig.addKey(GEN_CONF_END_DATE, formattedDate,
                Messages.getMessage("manager.service.generate.generator.text.end_date"), PropertyWidgetType.DATE);
    }

    @Override
    protected void subReset() {
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_ID_PROVINCE);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_ID_GENDER);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_BEGIN_DATE);
        this.defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_END_DATE);
    }

    @Override
    public boolean validValue(String key, Object value) {
        LocalDate startDate = null;
        LocalDate endDate = null;
        String startDateString = "";
        String endDateString = "";
        try {
            String keyName = key;
            // The changed date is parsed together with the other stored date and must be strictly
            // earlier, so equal dates are rejected. A parse failure lands in the catch and returns
            // false, and any other key, or a hash match whose equals fails, goes to
            // super.validValue.
            switch (key.hashCode()) {
                case -1073324041:
                    if (!keyName.equals(GEN_CONF_BEGIN_DATE)) {
                        break;
                    }
                    startDateString = value.toString();
                    startDate = LocalDate.parse(startDateString);
                    endDateString = (String)this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_END_DATE);
                    endDate = LocalDate.parse(endDateString);
                    return startDate.isBefore(endDate);
                case -1607727319:
                    if (!keyName.equals(GEN_CONF_END_DATE)) {
                        break;
                    }
                    startDateString = (String)this.defaultGeneratorConfig.getPropertyValue(GEN_CONF_BEGIN_DATE);
                    endDateString = value.toString();
                    startDate = LocalDate.parse(startDateString);
                    endDate = LocalDate.parse(endDateString);
                    return startDate.isBefore(endDate);
            }
            return super.validValue(key, value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        return true;
    }

    @Override
    protected String[] getOptions(String key) {
        // The combos offer exactly these arrays, so a stored choice is one of the texts that
        // doGenerate compares against.
        if (key.equals(GEN_CONF_ID_PROVINCE)) {
            return PROVINCE_TEXT;
        } else if (key.equals(GEN_CONF_ID_GENDER)) {
            return GENDER_TEXT;
        }
        return super.getOptions(key);
    }
}
