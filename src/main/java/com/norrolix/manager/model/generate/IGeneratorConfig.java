package com.norrolix.manager.model.generate;

import com.norrolix.sdk.generate.config.GenProperty;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.util.Map;

/**
 * Generator settings kept as GenProperty entries, each holding a current value, a default value, a
 * display name and a widget type, so a single key can be reset on its own or rendered in the user
 * interface.
 */
public interface IGeneratorConfig extends ITransportConfig {

    /**
     * add a config key to generator config
     *
     * @param key
     * @param defaultValue
     * @param name
     * @param propertyType
     */
    void addKey(String key, Object defaultValue, String name, PropertyWidgetType propertyType);

    /**
     * set the description for a config key
     *
     * @param key
     * @param propertyText
     */
    void setPropertyText(String key, String propertyText);

    /**
     * set user interface widget type for generator property
     *
     * @param key
     * @param widgetType
     */
    void setPropertyWidgetType(String key, PropertyWidgetType widgetType);

    /**
     * return user interface widget type of generator property
     *
     * @param key
     * @return
     */
    PropertyWidgetType getPropertyWidgetType(String key);

    /**
     * restore config's default value
     *
     * @param key
     */
    void restoreDefaultValue(String key);

    /**
     * return all key's config
     * @return
     */
    Map<String, GenProperty> getAllConfig();

    /**
     * clear all keys
     */
    void clear();

    /**
     * 设置所有配置
     *
     * @param configMap
     */
    void setAllConfig(Map<String, GenProperty> configMap);
}
