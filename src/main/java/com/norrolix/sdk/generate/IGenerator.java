package com.norrolix.sdk.generate;

import com.norrolix.sdk.generate.config.GenCategory;
import com.norrolix.sdk.generate.config.GenProperty;

import java.util.Map;

/**
 * A generator of test data values for a column, driven by its settings.
 */
public interface IGenerator {

	/**
	 * The generator's own name; the group it is listed under comes from getCategory.
	 */
	String getGeneratorName();

	/**
	 * Must return one of the GenCategory groups.
	 */
	GenCategory getCategory();

	/** The settings of the generator, by key. */
	Map<String, GenProperty> getGeneratorConfig();

	/** A value made with the given settings. */
	Object generate(Map<String, GenProperty> generatorConfig);

	/** Sets a setting in the given settings. */
	void setProperty(Map<String, GenProperty> generatorConfig, String key, Object value);

	/** Whether the widget of the setting can be edited, given the other settings. */
	boolean isWidgetEnable(Map<String, GenProperty> generatorConfig, String key);

	/** The choices of a combo setting, given the other settings; null when it has none. */
	String[] getOptions(Map<String, GenProperty> generatorConfig, String key);
}
