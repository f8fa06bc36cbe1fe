/*
 * Holds the settings for generating rows into one table: row count, truncate and cascade flags,
 * and destination schema and table. It also holds the table, its columns, and a generator config
 * for each selected column, keyed by column full name. A column counts as selected only while it
 * has an entry in that map, which both getDescription and GenerateMetaConfig.getSelectedTasks
 * test. setTable fills the destination keys from the table, and applyTo copies only the three
 * user-set values to another task.
 */
package com.norrolix.manager.model.generate.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.ITransportConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenerateTaskConfig extends AbstractTransportConfig {
    private static final long serialVersionUID = -3715648906834354876L;

    public static final long MAX_GEN_ROW = 1000000000000L;

    public static final String GEN_TASK_GEN_ROW = "generateRow";
    public static final String GEN_TASK_DEST_SCHEMA = "destSchema";
    public static final String GEN_TASK_DEST_TABLE = "destTable";
    public static final String GEN_TASK_TRUNCATE_TABLE = "truncateTable";
    public static final String GEN_TASK_TRUNCATE_CASCADE = "truncateCascade";

    protected Table table = null;
    protected List<Column> columns = null;
    /**
     * <fullColumnName,generatorConfig>,仅保存被选中的字段
     */
    protected Map<String, IGeneratorConfig> selectedColumnConfigMap;


    public GenerateTaskConfig(String configName) {
        super(configName);
        selectedColumnConfigMap = new LinkedHashMap<>();
    }


    /**
     * Registers five keys with localized texts. Only three of them get defaults in reset; the
     * destination keys are written by setTable.
     */
    @Override
    protected void initKeys() {
        this.propertyKeysList.add(GEN_TASK_GEN_ROW);
        this.propertyTextMap.put(GEN_TASK_GEN_ROW, Messages.getMessage("manager.model.generate.task.prop_text.generateRow"));

        this.propertyKeysList.add(GEN_TASK_TRUNCATE_TABLE);
        this.propertyTextMap.put(GEN_TASK_TRUNCATE_TABLE, Messages.getMessage("manager.model.generate.task.prop_text.truncateTable"));

        this.propertyKeysList.add(GEN_TASK_TRUNCATE_CASCADE);
        this.propertyTextMap.put(GEN_TASK_TRUNCATE_CASCADE, Messages.getMessage("manager.model.generate.task.prop_text.truncateCascade"));

        this.propertyKeysList.add(GEN_TASK_DEST_SCHEMA);
        this.propertyTextMap.put(GEN_TASK_DEST_SCHEMA, Messages.getMessage("manager.model.generate.task.prop_text.destSchema"));
        this.propertyKeysList.add(GEN_TASK_DEST_TABLE);
        this.propertyTextMap.put(GEN_TASK_DEST_TABLE, Messages.getMessage("manager.model.generate.task.prop_text.destTable"));
    }

    @Override
    public void reset() {
        // The row count is stored as the string "1000", and the flags as Booleans. Destination
        // values already written by setTable are left as they are.
        this.propertyValueMap.put(GEN_TASK_GEN_ROW, "1000");
        this.propertyValueMap.put(GEN_TASK_TRUNCATE_TABLE, false);
        this.propertyValueMap.put(GEN_TASK_TRUNCATE_CASCADE, false);
    }

    @Override
    public void applyTo(ITransportConfig configObject) {
        // Accepts any GenerateTaskConfig, subclasses included. It skips the destination schema and
        // table, so the target keeps its own.
        if (configObject instanceof GenerateTaskConfig) {
            configObject.setPropertyValue(GEN_TASK_GEN_ROW, getPropertyValue(GEN_TASK_GEN_ROW));
            configObject.setPropertyValue(GEN_TASK_TRUNCATE_TABLE, getPropertyValue(GEN_TASK_TRUNCATE_TABLE));
            configObject.setPropertyValue(GEN_TASK_TRUNCATE_CASCADE, getPropertyValue(GEN_TASK_TRUNCATE_CASCADE));
        }
    }

    public IGeneratorConfig getGeneratorConfig(String columnFullName) {
        // Returns null for a column with no entry, meaning the column is not selected.
        if (!selectedColumnConfigMap.containsKey(columnFullName)) {
            return null;
        }
        return selectedColumnConfigMap.get(columnFullName);
    }

    /**
     * Adding an entry is what selects the column; a second call with the same name replaces its
     * config.
     */
    public void setGeneratorConfig(String columnFullName, IGeneratorConfig generatorConfig) {
        selectedColumnConfigMap.put(columnFullName, generatorConfig);
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        // Overwrites any edited destination schema and table with the table's own values; the
        // table must not be null.
        this.table = table;
        propertyValueMap.put(GEN_TASK_DEST_SCHEMA, table.getSchema());
        propertyValueMap.put(GEN_TASK_DEST_TABLE, table.getName());
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Column getColumn(String fullColumnName) {
        // Linear scan by full name where the first match wins, giving null when none matches.
        // setColumns must have been called first.
        for (Column column : columns) {
            if (column.getFullName().equals(fullColumnName)) {
                return column;
            }
        }
        return null;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public Object getDescription() {
        // With no selected columns the description is empty.
        if (selectedColumnConfigMap.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // With the defaults this gives "<row text>: 1000; <truncate text>: false; <cascade text>:
        // false; ", ending with a separator.
        sb.append(propertyTextMap.get(GEN_TASK_GEN_ROW)).append(": ").append(getPropertyValue(GEN_TASK_GEN_ROW)).append("; ");
        sb.append(propertyTextMap.get(GEN_TASK_TRUNCATE_TABLE)).append(": ").append(getPropertyValue(GEN_TASK_TRUNCATE_TABLE)).append("; ");
        sb.append(propertyTextMap.get(GEN_TASK_TRUNCATE_CASCADE)).append(": ").append(getPropertyValue(GEN_TASK_TRUNCATE_CASCADE)).append("; ");
        return sb.toString();
    }

    @Override
    public String toString() {
        return getConfigName();
    }

    public Map<String, IGeneratorConfig> getSelectedColumns() {
        return selectedColumnConfigMap;
    }

    /**
     * Names come in the order the columns were first selected.
     */
    public String[] getSelectedColumnNames() {
        return selectedColumnConfigMap.keySet().toArray(new String[selectedColumnConfigMap.size()]);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares config names, reading the other side through its toString.
        return obj instanceof GenerateTaskConfig ? configName.equals(obj.toString()) : false;
    }
}
