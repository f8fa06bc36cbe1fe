/*
 * Shared base for the task and meta configs. It keeps a config name, an ordered key list, and
 * display texts and values in insertion-ordered maps. The subclass hooks initKeys and reset fill
 * these during construction. Values are read and written by key, and applyTo copies every value to
 * another object of the same class.
 */
package com.norrolix.manager.model.generate.impl;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.model.generate.ITransportConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTransportConfig implements Serializable, ITransportConfig {

    protected static final Log log = LogFactory.getLog(AbstractTransportConfig.class);

    private static final long serialVersionUID = 976693347654616070L;
    /**
     * 配置名称，源表名。。
     */
    protected String configName;

    protected List<String> propertyKeysList;

    protected Map<String, String> propertyTextMap;

    /**
     * 配置值
     */
    protected Map<String, Object> propertyValueMap;

    /**
     * initKeys runs before reset, and both run before the subclass constructor body. So they may
     * only touch the three collections created here, because subclass fields are still null at
     * that point.
     */
    public AbstractTransportConfig(String configName) {
        this.configName = configName;
        propertyKeysList = new ArrayList<>();
        propertyTextMap = new LinkedHashMap<>();
        propertyValueMap = new LinkedHashMap<>();
        initKeys();
        reset();
    }

    protected abstract void initKeys();


    @Override
    public String getConfigName() {
        return configName;
    }

    @Override
    public Map<String, Object> getPropertyValueMap() {
        return propertyValueMap;
    }

    @Override
    public void setPropertyValue(String key, Object value) {
        this.propertyValueMap.put(key, value);
    }

    @Override
    public Object getPropertyValue(String key) {
        // Same as a plain get: an unknown key gives null.
        return this.propertyValueMap.getOrDefault(key, null);
    }

    @Override
    public String getPropertyText(String key) {
        // An unknown key gives an empty string rather than null.
        return this.propertyTextMap.getOrDefault(key, "");
    }

    @Override
    public List<String> getPropertyKeys() {
        return propertyKeysList;
    }


    @Override
    public void applyTo(ITransportConfig configObject) {
        // Requires the exact same runtime class, so a subclass instance is skipped. Every stored
        // entry is copied, including keys that are not in propertyKeysList.
        if (configObject == null || getClass() != configObject.getClass()) return;
        propertyValueMap.forEach(configObject::setPropertyValue);
    }
}
