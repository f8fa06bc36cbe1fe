/*
 * Holds the run-wide settings for data generation: server connection, error handling, retry, the
 * useFldr and multiFldr flags, and batch, buffer and concurrency sizes. It also holds one
 * GenerateTaskConfig per source table. The inherited constructor registers the twelve keys with
 * their localized texts and then applies the defaults; the task map is created only after that.
 * Callers add tasks with addTask and later read getSelectedTasks, which keeps only tasks that have
 * at least one selected column.
 */
package com.norrolix.manager.model.generate.impl;

import com.norrolix.common.i18n.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateMetaConfig extends AbstractTransportConfig {

    private static final long serialVersionUID = -1834587512614696978L;

    /**
     * Property keys; the same strings are the keys of propertyValueMap and propertyTextMap.
     */
    public static final String GEN_META_SERVER_CONN = "ServerConnection";
    public static final String GEN_META_SERVER_CONN_ID = "ServerConnectionId";
    public static final String GEN_META_OPEN_NEW_SESSION = "openNewSession";
    public static final String GEN_META_CONTINUE_WHEN_ERROR = "continueWhenError";
    public static final String GEN_META_AUTO_RETRY = "autoRetry";
    public static final String GEN_META_PARA_TASK_COUNT = "parallelTaskCount";
    public static final String GEN_META_USE_FLDR = "useFldr";
    public static final String GEN_META_MULTI_FLDR = "multiFldr";
    public static final String GEN_META_BATCH_SIZE = "batchSize";
    public static final String GEN_META_BUFFER_SIZE = "bufferSize";
    public static final String GEN_META_GEN_CONCURRENT_COUNT = "generateConcurrentCount";
    public static final String GEN_META_COMMIT_CONCURRENT_COUNT = "commitConcurrentCount";

    /**
     * 每个表的生成配置信息，key:源表的全名
     */
    protected Map<String, GenerateTaskConfig> taskInfoMap;

    /**
     * taskInfoMap is still null while the superclass constructor calls initKeys and reset, which
     * is why neither of them uses it.
     */
    public GenerateMetaConfig(String configName) {
        super(configName);
        taskInfoMap = new LinkedHashMap<>();
    }

    @Override
    protected void initKeys() {
        // This list order is the order getPropertyKeys returns. The text map below is filled in a
        // different order, which does not matter because it is only looked up by key.
        this.propertyKeysList.add(GEN_META_SERVER_CONN);
        this.propertyKeysList.add(GEN_META_SERVER_CONN_ID);
        this.propertyKeysList.add(GEN_META_OPEN_NEW_SESSION);
        this.propertyKeysList.add(GEN_META_CONTINUE_WHEN_ERROR);
        this.propertyKeysList.add(GEN_META_AUTO_RETRY);
        this.propertyKeysList.add(GEN_META_PARA_TASK_COUNT);
        this.propertyKeysList.add(GEN_META_USE_FLDR);
        this.propertyKeysList.add(GEN_META_MULTI_FLDR);
        this.propertyKeysList.add(GEN_META_BATCH_SIZE);
        this.propertyKeysList.add(GEN_META_BUFFER_SIZE);
        this.propertyKeysList.add(GEN_META_GEN_CONCURRENT_COUNT);
        this.propertyKeysList.add(GEN_META_COMMIT_CONCURRENT_COUNT);

        this.propertyTextMap.put(GEN_META_CONTINUE_WHEN_ERROR, Messages.getMessage("manager.model.generate.meta.prop_text.continueWhenError"));
        this.propertyTextMap.put(GEN_META_AUTO_RETRY, Messages.getMessage("manager.model.generate.meta.prop_text.autoRetry"));
        this.propertyTextMap.put(GEN_META_SERVER_CONN, Messages.getMessage("manager.model.generate.meta.prop_text.ServerConnection"));
        this.propertyTextMap.put(GEN_META_SERVER_CONN_ID, Messages.getMessage("manager.model.generate.meta.prop_text.ConnectionID"));
        this.propertyTextMap.put(GEN_META_OPEN_NEW_SESSION, Messages.getMessage("manager.model.generate.meta.prop_text.openNewSession"));
        this.propertyTextMap.put(GEN_META_PARA_TASK_COUNT, Messages.getMessage("manager.model.generate.meta.prop_text.parallelTaskCount"));
        this.propertyTextMap.put(GEN_META_USE_FLDR, Messages.getMessage("manager.model.generate.meta.prop_text.useFldr"));
        this.propertyTextMap.put(GEN_META_MULTI_FLDR, Messages.getMessage("manager.model.generate.meta.prop_text.multiFldr"));
        this.propertyTextMap.put(GEN_META_BATCH_SIZE, Messages.getMessage("manager.model.generate.meta.prop_text.batchSize"));
        this.propertyTextMap.put(GEN_META_BUFFER_SIZE, Messages.getMessage("manager.model.generate.meta.prop_text.bufferSize"));
        this.propertyTextMap.put(GEN_META_GEN_CONCURRENT_COUNT, Messages.getMessage("manager.model.generate.meta.prop_text.generateConcurrentCount"));
        this.propertyTextMap.put(GEN_META_COMMIT_CONCURRENT_COUNT, Messages.getMessage("manager.model.generate.meta.prop_text.commitConcurrentCount"));
    }

    @Override
    public void reset() {
        // Writes defaults for ten of the twelve keys. The two connection keys get none, so
        // getPropertyValue returns null for them until they are set, and a reset leaves whatever
        // they already hold. Counts and sizes are stored as strings (for example "512"), flags as
        // Booleans.
        this.propertyValueMap.put(GEN_META_OPEN_NEW_SESSION, true);
        this.propertyValueMap.put(GEN_META_CONTINUE_WHEN_ERROR, true);
        this.propertyValueMap.put(GEN_META_AUTO_RETRY, false);
        this.propertyValueMap.put(GEN_META_PARA_TASK_COUNT, "1");
        this.propertyValueMap.put(GEN_META_USE_FLDR, false);
        this.propertyValueMap.put(GEN_META_MULTI_FLDR, false);
        this.propertyValueMap.put(GEN_META_BATCH_SIZE, "512");
        this.propertyValueMap.put(GEN_META_BUFFER_SIZE, "2");
        this.propertyValueMap.put(GEN_META_GEN_CONCURRENT_COUNT, "1");
        this.propertyValueMap.put(GEN_META_COMMIT_CONCURRENT_COUNT, "1");
    }


    /**
     * Replaces any task already stored under name; getTask finds it only when given the same
     * string.
     */
    public void addTask(String name, GenerateTaskConfig taskInfo) {
        taskInfoMap.put(name, taskInfo);
    }

    public GenerateTaskConfig getTask(String fullTableName) {
        return taskInfoMap.get(fullTableName);
    }

    public Map<String, GenerateTaskConfig> getSelectedTasks() {
        // Builds a new map in task insertion order. With task A (two selected columns) and task B
        // (none), the result holds only A. An empty task map gives an empty result.
        Map<String, GenerateTaskConfig> selectedTaskMap = new LinkedHashMap<>();
        taskInfoMap.forEach((key, config) -> {
            if (config.getSelectedColumns().size() > 0) {
                selectedTaskMap.put(key, config);
            }
        });
        return selectedTaskMap;
    }

    /**
     * Returns the live map, so changes made by callers reach this config.
     */
    public Map<String, GenerateTaskConfig> getTasks() {
        return taskInfoMap;
    }

    /**
     * Stores the caller's map itself rather than a copy.
     */
    public void setTasks(Map<String, GenerateTaskConfig> taskInfoMap) {
        this.taskInfoMap = taskInfoMap;
    }
}
