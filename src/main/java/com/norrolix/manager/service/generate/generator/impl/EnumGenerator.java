/*
 * Produces one random value per call from a list of candidate strings. The candidates come from a
 * multi-line text setting with one value per line or, when the subclass allows it and usingFile is
 * ticked, from the lines of a chosen file. The shared valueList ties the steps together:
 * subInitKeys registers the settings and seeds the default text, doInitLocalField rebuilds the
 * list from the current settings, setProperty empties it when the text changes, and doGenerate
 * picks from whatever it holds. Nested subclasses fix a generator name and default text, and the
 * LightEnumGenerator branch turns the file option off.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 枚举值生成器，随机返回指定的枚举值，枚举值来源可选：<br />
 * 1. 用户手动输入的值<br />
 * 2. 指定文件中读取的值（可选）<br />
 * 3. 默认值<br />
 * 枚举值使用多行文本输入框输入，每行一个值
 */
public abstract class EnumGenerator extends AbstractGenerator {
    /**
     * Shared by every nested subclass; only used to log failures while reading a value file.
     */
    protected static final Log log = LogFactory.getLog(EnumGenerator.class);

    /**
     * Candidates that doGenerate draws from. doInitLocalField rebuilds it, and setProperty (on a
     * text change) and subReset empty it. Some getDefaultEnumText overrides also append to it as a
     * side effect.
     */
    protected List<String> valueList = new ArrayList<>();

    /**
     * Setting keys. The text setting holds values separated by System.lineSeparator(), and the two
     * file keys are registered only when canSelectValueFile() is true.
     */
    public static final String GEN_CONF_ENUM_VALUE_TEXT = "valueText";
    public static final String GEN_CONF_USING_FILE = "usingFile";
    public static final String GEN_CONF_VALUE_FILE = "valueFile";

    @Override
    protected void subInitKeys() {
        // The list is fresh before getDefaultEnumText runs because the resource-backed overrides
        // (ethnic, industry, country, university) append to valueList and return it joined.
        // Reusing a filled list would repeat entries in the default text.
        valueList = new ArrayList<>();
        defaultGeneratorConfig.addKey(GEN_CONF_ENUM_VALUE_TEXT, getDefaultEnumText(),
            Messages.getMessage("manager.service.generate.generator.text.enum_val_text"),
            PropertyWidgetType.MULTITEXT);
        // File settings exist only for generators that allow files, which is why subWidgetEnable,
        // subReset and fillValueList check canSelectValueFile() before touching these keys.
        if (canSelectValueFile()) {
            defaultGeneratorConfig
                .addKey(GEN_CONF_USING_FILE, false,
                    Messages.getMessage("manager.service.generate.generator.text.enum_using_file"),
                    PropertyWidgetType.CHECKBOX);
            defaultGeneratorConfig.addKey(GEN_CONF_VALUE_FILE, "",
                Messages.getMessage("manager.service.generate.generator.text.enum_val_file"),
                PropertyWidgetType.FILE);
        }
    }

    @Override
    protected void subReset() {
        // This only clears the list; it stays empty until doInitLocalField refills it from the
        // restored settings.
        valueList.clear();
        defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_ENUM_VALUE_TEXT);
        if (canSelectValueFile()) {
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_USING_FILE);
            defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_VALUE_FILE);
        }
    }

    /**
     * Default for the generic enum: two lines that loadValueFromText splits into the values "0"
     * and "1".
     */
    protected String getDefaultEnumText() {
        return new StringBuilder("0").append(System.lineSeparator()).append("1").toString();
    }

    @Override
    protected boolean subWidgetEnable(String key) {
        // With files allowed, the text box and file picker exclude each other: ticking usingFile
        // enables the picker and disables the text box. The cast unboxes the stored value, so
        // usingFile must hold a non-null Boolean.
        if (canSelectValueFile()) {
            if (key.equals(GEN_CONF_VALUE_FILE)) {
                return (boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_USING_FILE);
            } else if (key.equals(GEN_CONF_ENUM_VALUE_TEXT)) {
                return !(boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_USING_FILE);
            }
        }
        return true;
    }

    @Override
    public void setProperty(String key, Object value) {
        // Dropping the old values means a changed text is never mixed with values from the
        // previous one, and doInitLocalField refills the list later. Changing the file keys does
        // not clear it.
        if (key.equals(GEN_CONF_ENUM_VALUE_TEXT)) {
            valueList.clear();
        }
        super.setProperty(key, value);
    }

    @Override
    protected void doInitLocalField() {
        valueList.clear();
        // Loads from the file or the text, depending on the settings in effect now.
        fillValueList();
    }

    /**
     * 是否允许从文件读取枚举值
     */
    protected boolean canSelectValueFile() {
        return true;
    }

    @Override
    protected Object doGenerate() {
        // Returns a random entry of the current list, so the result depends only on what
        // doInitLocalField last loaded.
        return ResourceUtils.getRandomElement(valueList);
    }

    protected void fillValueList() {
        // The file is read only when the subclass allows files and usingFile is true. Otherwise
        // the text is split on the platform line separator, so light generators always read the
        // text.
        if (canSelectValueFile() && (boolean)defaultGeneratorConfig.getPropertyValue(GEN_CONF_USING_FILE)) {
            loadValueListFromFile((String)defaultGeneratorConfig.getPropertyValue(GEN_CONF_VALUE_FILE));
        } else {
            loadValueFromText((String)defaultGeneratorConfig.getPropertyValue(GEN_CONF_ENUM_VALUE_TEXT),
                System.lineSeparator());
        }
    }

    protected void loadValueListFromFile(String fileName) {
        valueList.clear();
        Path path = Paths.get(fileName);
        try {
            // readAllLines decodes as UTF-8 and turns every line, blank ones included, into one
            // value. It either returns all lines or throws, so on failure the list stays empty
            // after the clear above and the error is only logged.
            valueList.addAll(Files.readAllLines(path));
        } catch (Exception e) {
            log.error(e);
        }
    }

    protected void loadValueFromText(String textContent, String wrap) {
        valueList.clear();
        // split takes a regex and drops trailing empty strings. With \n as separator, "a\nb\n"
        // gives [a, b], while an empty text gives a single empty-string value. A null text throws
        // NullPointerException.
        String tmp[] = textContent.split(wrap);
        valueList.addAll(Arrays.asList(tmp));
    }

    protected String valueListToString() {
        // Inverse of loadValueFromText. The resource-backed defaults use it to turn the values
        // they appended into the text shown in the text setting.
        return String.join(System.lineSeparator(), valueList);
    }

    // 公共枚举
    public static class PlainEnumGenerator extends EnumGenerator {
        /**
         * GEN_ENUM keeps every option of the base class, the file source included.
         */
        @Override
        public String getGeneratorName() {
            return "GEN_ENUM";
        }
    }

    // 轻量级枚举，不支持从文件读取枚举值
    public static abstract class LightEnumGenerator extends EnumGenerator {
        protected LightEnumGenerator() {
        }

        /**
         * Returning false leaves usingFile and valueFile unregistered, so fillValueList always
         * splits the text setting.
         */
        @Override
        protected boolean canSelectValueFile() {
            return false;
        }
    }

    // 性别
    public static class GenderEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_GENDER";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("男").append(System.lineSeparator()).append("女").toString();
        }
    }

    // 民族
    public static class EthnicEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_ETHNIC";
        }

        @Override
        protected String getDefaultEnumText() {
            // Reads the bundled resource, base64-decodes each line through ResourceUtils, appends
            // the results to valueList and returns them joined. After subInitKeys, both the
            // default text and valueList hold one decoded line per value.
            valueList
                .addAll(ResourceUtils.base64DecodeLines(ResourceUtils.readLines("ethnic-cn.txt")));
            return valueListToString();
        }
    }

    // 文化程度
    public static class EducationEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_EDU";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("小学").append(System.lineSeparator()).append("初中")
                .append(System.lineSeparator()).append("高中").append(System.lineSeparator()).append("大专")
                .append(System.lineSeparator()).append("本科").append(System.lineSeparator()).append("硕士")
                .append(System.lineSeparator()).append("博士").toString();
        }
    }

    // 婚姻
    public static class MarriageEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_MARRIAGE";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("未婚").append(System.lineSeparator()).append("已婚")
                .append(System.lineSeparator()).append("离异").append(System.lineSeparator()).append("丧偶")
                .toString();
        }
    }

    // 职位
    public static class PositionEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_POSITION";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("总经理").append(System.lineSeparator()).append("副总经理")
                .append(System.lineSeparator()).append("部门经理").append(System.lineSeparator()).append("主管")
                .append(System.lineSeparator()).append("员工").toString();
        }
    }

    // 支付方式
    public static class PaymentEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_PAYMENT";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("支付宝").append(System.lineSeparator()).append("微信")
                .append(System.lineSeparator()).append("银行卡").append(System.lineSeparator()).append("现金")
                .toString();
        }
    }

    // 信用卡类型
    public static class CreditCardTypeEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_CARDTYPE";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("VISA").append(System.lineSeparator()).append("MasterCard")
                .append(System.lineSeparator()).append("American Express").append(System.lineSeparator())
                .append("Discover").toString();
        }
    }

    // 部门
    public static class DepartmentEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_DEPARTMENT";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("人事部").append(System.lineSeparator()).append("财务部")
                .append(System.lineSeparator()).append("市场部").append(System.lineSeparator()).append("研发部")
                .append(System.lineSeparator()).append("销售部").toString();
        }
    }

    // 行业
    public static class IndustryEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_INDUSTRY";
        }

        @Override
        protected String getDefaultEnumText() {
            List<String> economicCategoryLines =
                ResourceUtils.readLines("national-economic-category.txt");
            // isNotEmpty is false for both null and empty results. In that case nothing is
            // appended and the default text is empty, which loadValueFromText later turns into one
            // empty value.
            if (CollectionUtils.isNotEmpty(economicCategoryLines)) {
                economicCategoryLines.forEach(e -> {
                    if (StringUtils.isBlank(e)) {
                        return;
                    }
                    // Only lines with exactly two comma-separated fields count, and the second
                    // field is kept. "x,y" adds "y", while "x,y,z" or a line without a comma is
                    // skipped.
                    String tmp[] = e.split(",");
                    if (tmp.length == 2) {
                        valueList.add(tmp[1]);
                    }
                });
            }
            return valueListToString();
        }
    }

    // 国家
    public static class CountryEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_COUNTRY";
        }

        @Override
        protected String getDefaultEnumText() {
            List<String> countryOrRegionCodes =
                ResourceUtils.base64DecodeLines(ResourceUtils.readLines("iso-3166-1.txt"));
            // Blank decoded lines and lines without exactly five comma-separated fields are
            // skipped. From "a,b,c,d,e" only "e" is kept.
            countryOrRegionCodes.forEach(c -> {
                if (StringUtils.isBlank(c)) {
                    return;
                }
                String tmp[] = c.split(",");
                if (tmp.length != 5) {
                    return;
                }
                valueList.add(tmp[4]);
            });
            return valueListToString();
        }
    }

    // 商品名称
    public static class ProductNameEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_PRODUCTNAME";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("手机").append(System.lineSeparator()).append("电视")
                .append(System.lineSeparator()).append("电脑").append(System.lineSeparator()).append("平板")
                .append(System.lineSeparator()).append("耳机").append(System.lineSeparator()).append("音箱")
                .append(System.lineSeparator()).append("路由器").append(System.lineSeparator()).append("手环")
                .append(System.lineSeparator()).append("摄像头").append(System.lineSeparator()).append("打印机")
                .append(System.lineSeparator()).append("投影仪").append(System.lineSeparator()).append("空调")
                .append(System.lineSeparator()).append("冰箱").append(System.lineSeparator()).append("洗衣机")
                .append(System.lineSeparator()).append("热水器").append(System.lineSeparator()).append("电饭煲")
                .append(System.lineSeparator()).append("电烤箱").append(System.lineSeparator()).append("电磁炉")
                .toString();
        }
    }

    // 商品类型
    public static class ProductTypeEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_PRODUCTTYPE";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("食品").append(System.lineSeparator()).append("服装")
                .append(System.lineSeparator()).append("鞋帽").append(System.lineSeparator()).append("日用品")
                .append(System.lineSeparator()).append("家具").append(System.lineSeparator()).append("家用电器")
                .append(System.lineSeparator()).append("纺织品").append(System.lineSeparator()).append("五金电料")
                .append(System.lineSeparator()).append("厨具").toString();
        }
    }

    // 颜色
    public static class ColorEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_COLOR";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("红色").append(System.lineSeparator()).append("橙色")
                .append(System.lineSeparator()).append("黄色").append(System.lineSeparator()).append("绿色")
                .append(System.lineSeparator()).append("蓝色").append(System.lineSeparator()).append("紫色")
                .append(System.lineSeparator()).append("黑色").append(System.lineSeparator()).append("白色")
                .append(System.lineSeparator()).append("灰色").append(System.lineSeparator()).append("棕色")
                .toString();
        }
    }

    // Size
    public static class SizeEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_SIZE";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("S").append(System.lineSeparator()).append("M")
                .append(System.lineSeparator()).append("L").append(System.lineSeparator()).append("XL")
                .append(System.lineSeparator()).append("XXL").append(System.lineSeparator()).append("XXXL")
                .toString();
        }
    }

    // 重量单位
    public static class UnitEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_UNIT";
        }

        @Override
        protected String getDefaultEnumText() {
            return new StringBuilder("克").append(System.lineSeparator()).append("千克")
                .append(System.lineSeparator()).append("吨").append(System.lineSeparator()).append("磅")
                .append(System.lineSeparator()).append("盎司").toString();
        }
    }

    // 大学
    public static class UniversityEnumGenerator extends LightEnumGenerator {
        @Override
        public String getGeneratorName() {
            return "GEN_UNIVERSITY";
        }

        @Override
        protected String getDefaultEnumText() {
            // Every line of the resource is kept as it is, blank lines included, with no
            // splitting.
            valueList.addAll(ResourceUtils.readLines("college.txt"));
            return valueListToString();
        }
    }
}
