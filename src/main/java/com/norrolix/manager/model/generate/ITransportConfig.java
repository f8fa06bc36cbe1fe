package com.norrolix.manager.model.generate;

import java.util.List;
import java.util.Map;

/**
 * A named set of key/value settings. The property keys list fixes display order, and applyTo
 * copies these values onto another config of a compatible kind.
 */
public interface ITransportConfig {

    /**
     * 配置名称
     *
     * @return 配置名称
     */
    String getConfigName();

    /**
     * 配置的key 列表
     *
     * @return 配置的key 列表
     */
    List<String> getPropertyKeys();


    /**
     * 所有配置项的key:value表
     *
     * @return 所有配置项的key:value表
     */
    Map<String, Object> getPropertyValueMap();


    /**
     * 设置此配置中key项的值
     *
     * @param key
     * @param value
     */
    void setPropertyValue(String key, Object value);


    /**
     * 给定key的配置值
     *
     * @param key
     * @return
     */
    Object getPropertyValue(String key);

    /**
     * 给定key的配置描述文本
     *
     * @param key
     * @return
     */
    String getPropertyText(String key);

    /**
     * 把此配置端信息复制到另一个配置项对象中
     *
     * @param configObject
     */
    void applyTo(ITransportConfig configObject);

    /**
     * 恢复默认配置
     */
    void reset();
}
