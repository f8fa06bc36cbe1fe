/*
 * Holds the properties of one named value generator as GenProperty objects, each with a key,
 * value, default value, display name and widget type. They sit in a map that keeps insertion
 * order. Keys come only from addKey or setAllConfig. Reads of unknown keys return null or an empty
 * string, while setPropertyValue, setPropertyWidgetType and restoreDefaultValue ignore unknown
 * keys. applyTo rebuilds the same keys on another generator config of the same name.
 */
package com.norrolix.manager.model.generate.impl;

import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.ITransportConfig;
import com.norrolix.sdk.generate.config.GenProperty;
import com.norrolix.sdk.generate.config.PropertyWidgetType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneratorConfig implements IGeneratorConfig, Serializable {
    private static final long serialVersionUID = 8088859311673787173L;

    private Map<String, GenProperty> generatorConfigMap;
    protected String generatorName;

    public GeneratorConfig(String generatorName) {
        this.generatorName = generatorName;
        this.generatorConfigMap = new LinkedHashMap<>();
    }

    @Override
    public String getConfigName() {
        return generatorName;
    }

    @Override
    public List<String> getPropertyKeys() {
        // Returns a fresh copy of the keys, so editing the list changes nothing here.
        return new ArrayList<>(this.generatorConfigMap.keySet());
    }

    @Override
    public Map<String, Object> getPropertyValueMap() {
        // Builds a fresh key-to-current-value map on each call; writing to it does not reach the
        // properties.
        Map<String, Object> propertyValueMap = new LinkedHashMap<>();
        this.generatorConfigMap.forEach((key, value) -> {
            propertyValueMap.put(key, value.getValue());
        });
        return propertyValueMap;
    }

    @Override
    public void setPropertyValue(String key, Object value) {
        // An unknown key is ignored rather than added.
        GenProperty config = this.generatorConfigMap.get(key);
        if (config != null) {
            config.setValue(value);
        }
    }

    @Override
    public Object getPropertyValue(String key) {
        GenProperty config = this.generatorConfigMap.get(key);
        if (config != null) {
            return config.getValue();
        }
        return null;
    }

    @Override
    public String getPropertyText(String key) {
        GenProperty config = this.generatorConfigMap.get(key);
        if (config != null) {
            // The property's display name serves as its description text.
            return config.getName();
        }
        return "";
    }

    @Override
    public void applyTo(ITransportConfig configObject) {
        // Copies only to an IGeneratorConfig whose config name equals this generator's name.
        if (!(configObject instanceof IGeneratorConfig) || !this.generatorName.equals(configObject.getConfigName())) {
            return;
        }
        IGeneratorConfig newGeneratorConfig = (IGeneratorConfig) configObject;
        // Each current value is passed as addKey's default value, so the target's defaults become
        // this config's present values. For a GeneratorConfig target, entries with the same key
        // are replaced and the others are kept.
        this.generatorConfigMap.forEach((key, config) -> {
            newGeneratorConfig.addKey(key, config.getValue(), config.getName(), config.getWidgetType());
        });
    }

    @Override
    public void reset() {
        // Sets every property back to its own default value; the keys themselves are kept.
        for (GenProperty property : generatorConfigMap.values()) {
            property.setValue(property.getDefaultValue());
        }
    }


    @Override
    public void restoreDefaultValue(String key) {
        GenProperty property = generatorConfigMap.get(key);
        if (property == null) {
            return;
        }
        property.setValue(property.getDefaultValue());
    }

    @Override
    public void addKey(String key, Object defaultValue, String name, PropertyWidgetType widgetType) {
        // An existing key is replaced by a new property but keeps its place in the map order.
        generatorConfigMap.put(key, new GenProperty(key, defaultValue, name, widgetType));
    }

    @Override
    public void setPropertyText(String key, String propertyText) {
        // The key must already exist here.
        generatorConfigMap.get(key).setName(propertyText);
    }

    @Override
    public void setPropertyWidgetType(String key, PropertyWidgetType widgetType) {
        GenProperty property = generatorConfigMap.get(key);
        if (property != null) {
            property.setWidgetType(widgetType);
        }
    }

    @Override
    public PropertyWidgetType getPropertyWidgetType(String key) {
        // The key must already exist here.
        return generatorConfigMap.get(key).getWidgetType();
    }

    @Override
    public Map<String, GenProperty> getAllConfig() {
        // Returns the live map, so callers can change properties in place.
        return generatorConfigMap;
    }

    @Override
    public void setAllConfig(Map<String, GenProperty> configMap) {
        // Stores the caller's map itself; later changes to it show up here.
        this.generatorConfigMap = configMap;
    }

    @Override
    public void clear() {
        this.generatorConfigMap.clear();
    }
}
