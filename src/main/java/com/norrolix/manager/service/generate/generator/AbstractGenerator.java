/*
 * Base class for random value generators; each generator keeps its settings in one
 * IGeneratorConfig, which the constructor builds from common keys plus keys added by subclass
 * hooks. Callers pass a settings map to generate, setProperty, isWidgetEnable, getOptions or
 * validValue. A map that differs from the stored one replaces it, and the cached fields are
 * re-read before the call is answered. The cached fields are hasNull, nullPercent and any subclass
 * fields read in doInitLocalField; initLocalField refreshes them only while localFieldSet is
 * false. generate() first decides whether to return null by the configured percentage, and
 * otherwise hands off to the subclass's doGenerate.
 */
package com.norrolix.manager.service.generate.generator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GeneratorConfig;
import com.norrolix.manager.service.generate.util.GeneratorFactory;
import com.norrolix.sdk.generate.IGenerator;
import com.norrolix.sdk.generate.config.GenCategory;
import com.norrolix.sdk.generate.config.GenProperty;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.util.Map;

/**
 * 通用的随机数据生成器
 */
public abstract class AbstractGenerator implements IGenerator {

	protected final static Log log = LogFactory.getLog(AbstractGenerator.class);

	protected IGeneratorConfig defaultGeneratorConfig;

	protected boolean localFieldSet = false;

	public static final String GEN_CONF_HAS_NULL = "hasNull";

	public static final String GEN_CONF_NULL_PERCENT = "nullPercentage";
	
	public static final String GEN_CONF_UNIQUE = "unique";

	protected boolean hasNull = false;

	/**
	 * Chance of a null result as a whole percent from 0 to 100, used only while hasNull is true.
	 */
	protected int nullPercent = 5;

	/**
	 * getGeneratorName() is called here, before the subclass constructor body and before any
	 * subclass instance field is initialised; the shown subclasses return literals. Calling
	 * reset() after initKeys puts the common keys back to their defaults and lets each subclass do
	 * the same through subReset.
	 */
	protected AbstractGenerator() {
		defaultGeneratorConfig = new GeneratorConfig(getGeneratorName());
		initKeys();
		reset();
	}

	/**
	 * Keys are added in this order: the inner keys, then the subclass keys from subInitKeys, then
	 * the null and unique keys, and last subModKeys, so a hook there sees every key already added.
	 */
	protected void initKeys() {
		defaultGeneratorConfig.addKey("genDialogID", null, "", PropertyWidgetType.INNER);
		defaultGeneratorConfig
				.addKey("generateRow", "", Messages.getMessage("manager.service.generate.generator.text.total_row"), PropertyWidgetType.INNER);
		subInitKeys();
		defaultGeneratorConfig.addKey(AbstractGenerator.GEN_CONF_HAS_NULL, false, Messages.getMessage("manager.service.generate.generator.text.has_null"),
				PropertyWidgetType.CHECKBOX);
		defaultGeneratorConfig.addKey(AbstractGenerator.GEN_CONF_NULL_PERCENT, "5",
				Messages.getMessage("manager.service.generate.generator.text.null_percent") , PropertyWidgetType.INTEGER);
		defaultGeneratorConfig.addKey(AbstractGenerator.GEN_CONF_UNIQUE, false, Messages.getMessage("manager.service.generate.generator.text.unique"),
				PropertyWidgetType.INNER);
		subModKeys();
	}
	
	public void reset() {
		defaultGeneratorConfig.restoreDefaultValue(AbstractGenerator.GEN_CONF_HAS_NULL);
		defaultGeneratorConfig.restoreDefaultValue(AbstractGenerator.GEN_CONF_NULL_PERCENT);
		defaultGeneratorConfig.restoreDefaultValue(AbstractGenerator.GEN_CONF_UNIQUE);
		subReset();
	}

	public Map<String, GenProperty> getGeneratorConfig() {
		return defaultGeneratorConfig.getAllConfig();
	}

	/**
	 * A null map leaves the stored config untouched. Otherwise the whole config is swapped and the
	 * cached fields are re-read at once, so a later call sees values that match the new map.
	 */
	protected void replaceGenerateConfig(Map<String, GenProperty> generatorConfig) {
		if (generatorConfig != null) {
			defaultGeneratorConfig.setAllConfig(generatorConfig);
			localFieldSet = false;
			initLocalField();
		}
	}

	/**
	 * Shared fields are read again only after localFieldSet is cleared, which
	 * replaceGenerateConfig and setProperty do; a failing doInitLocalField() keeps the flag false, so the next
	 * call tries again.
	 */
	protected void initLocalField() {
		if (!localFieldSet) {
			this.hasNull = (boolean) defaultGeneratorConfig.getPropertyValue(AbstractGenerator.GEN_CONF_HAS_NULL);
			this.nullPercent = Integer.parseInt(defaultGeneratorConfig.getPropertyValue(AbstractGenerator.GEN_CONF_NULL_PERCENT).toString());
			try {
				doInitLocalField();
				localFieldSet = true;
			} catch (Exception e) {
				log.error(e);
				localFieldSet = false;
			}
		}
	}



	protected void doInitLocalField() {
	}

	

	/**
	 * Map equality decides whether the stored config is replaced. When the maps are equal the
	 * cache is kept, and initLocalField then reloads only if a setProperty call cleared the flag.
	 */
	public Object generate(Map<String, GenProperty> generatorConfig) {
		if(!generatorConfig.equals(defaultGeneratorConfig.getAllConfig())) {
			replaceGenerateConfig(generatorConfig);
		}
		initLocalField();
		return generate();
	}

	public Object generate() {
		// Example: with nullPercent 5 the draw lies in [0,100) and is below 5 about one time in
		// twenty. A value of 0 never yields null and 100 always does.
		if (hasNull) {
			double randInt = Math.random() * 100.0;
			if (randInt < nullPercent) {
				return null;
			}
		}
		return doGenerate();
	}


	public String getDescription() {
		return null;
	}

	public void setProperty(Map<String, GenProperty> generatorConfig, String key, Object value) {
		replaceGenerateConfig(generatorConfig);
		setProperty(key, value);
	}
	
	/**
	 * Unknown keys are ignored without error. Clearing localFieldSet makes the next generate(Map)
	 * re-read the cached fields; generate() alone never does.
	 */
	public void setProperty(String key, Object value) {
		if (!validKey(key)) {
			return;
		}
		defaultGeneratorConfig.setPropertyValue(key, value);
		localFieldSet = false;
	}

	public boolean isWidgetEnable(Map<String, GenProperty> generatorConfig, String key) {
		replaceGenerateConfig(generatorConfig);
		return isWidgetEnable(key);
	}

	/**
	 * The null-percentage widget is enabled only while the hasNull checkbox is set; every other
	 * key is decided by the subclass.
	 */
	protected boolean isWidgetEnable(String key) {
		if (key.equals(GEN_CONF_NULL_PERCENT)) {
			return (Boolean) defaultGeneratorConfig.getPropertyValue(GEN_CONF_HAS_NULL);
		}
		return subWidgetEnable(key);
	}

	public String[] getOptions(Map<String, GenProperty> generatorConfig, String key) {
		replaceGenerateConfig(generatorConfig);
		return getOptions(key);
	}

	protected String[] getOptions(String key) {
		return null;
	}

	protected abstract Object doGenerate();

	protected abstract void subInitKeys();

	protected void subModKeys() {
	}

	protected abstract void subReset();

	protected abstract boolean subWidgetEnable(String key);

	public boolean validKey(String key) {
		return defaultGeneratorConfig.getPropertyKeys().contains(key);
	}

	/**
	 * nullPercent must parse as an integer from 0 to 100, so "100" passes while "101" and "5.5"
	 * fail. Keys with INTEGER or DECIMAL widgets are checked by pattern, and any other key is
	 * accepted.
	 */
	public boolean validValue(String key, Object value) {
		if (GEN_CONF_NULL_PERCENT.equals(key)) {
			int param;
			try {
				param = Integer.parseInt(value.toString());
			} catch (Exception e) {
				return false;
			}
			if ((param < 0) || (param > 100)) {
				return false;
			}else {
				return true;
			}
		} else {
			if (defaultGeneratorConfig.getPropertyWidgetType(key) == PropertyWidgetType.INTEGER) {
				return checkNumber(value.toString(),true,true);
			} else if (defaultGeneratorConfig.getPropertyWidgetType(key) == PropertyWidgetType.DECIMAL) {
				return checkNumber(value.toString(),false,true);
			}
		}
		return true;
	}

	public boolean validValue(Map<String, GenProperty> generatorConfig, String key, Object value) {
		replaceGenerateConfig(generatorConfig);
		return validValue(key, value);
	}

	@Override
	public GenCategory getCategory() {
		return GeneratorFactory.getGeneratorCategory(getGeneratorName());
	}
	
	/**
	 * 判断一个字符串是否为数字.
	 * @param num
	 * @param isInt 判断是否为整型
	 * @param signed 判断是否有符号,true表示可以有正负号
	 * @return true:是数字 false:不是数字
	 */
	public boolean checkNumber(String num,boolean isInt,boolean signed) {
		String decimalPattern = "\\d+(\\.\\d+)?";
		String intPattern = "\\d+";
		String pattern = isInt ? intPattern : decimalPattern;
		if (signed) {
			pattern = "[+-]?" + pattern;
		}
		// matches() tests the whole string. With signed set, "-12" passes as an integer and "3.50"
		// as a decimal, while ".5", "1." and "1e3" fail.
		return num.matches(pattern);
	}
}
