package com.norrolix.manager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * UDOperator
 */
public class UDOperator extends DatabaseObject {
    private static final long serialVersionUID = -3057830077341259720L;

    /**
     * 名字最小长度
     */
    public static final int MIN_NAME_LENGTH = 2;
    /**
     * 名字最大长度 
     */
    public static final int MAX_NAME_LENGTH = 63;
    
    /**
     * Declared as name-validation data but not read in this class.
     */
    public static final String[] INVALID_NAME_START = {"#!", "?"};
    
    public static final String[] INVALID_NAME_END = {"+-~#", "?"};

    
    /**
     * 操作符所属模式
     */
    private Schema schema;
    /**
     * 版本
     */
    private int version;
    
    private int overrideCount;
    /**
     * 操作字定义重载列表
     */
    private List<UDOperatorOverride> udOperatorOverrideList = new ArrayList<UDOperatorOverride>();

    /**
     * Get schema.
     *
     * @return the schema as Schema.
     */
    public Schema getSchema() {
        return schema;
    }

    /**
     * Set schema.
     *
     * @param schema the value to set.
     */
    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    /**
     * Get version.
     *
     * @return the version as int.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Set version.
     *
     * @param version the value to set.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Get overrideCount.
     *
     * @return the overrideCount as int.
     */
    public int getOverrideCount() {
        return overrideCount;
    }

    /**
     * Set overrideCount.
     *
     * @param overrideCount the value to set.
     */
    public void setOverrideCount(int overrideCount) {
        this.overrideCount = overrideCount;
    }

    /**
     * Get udOperatorOverrideList.
     *
     * @return the udOperatorOverrideList as List<UDOperatorOverride>.
     */
    public List<UDOperatorOverride> getUdOperatorOverrideList() {
        return udOperatorOverrideList;
    }

    /**
     * Set udOperatorOverrideList.
     *
     * @param udOperatorOverrideList the value to set.
     */
    public void setUdOperatorOverrideList(List<UDOperatorOverride> udOperatorOverrideList) {
        this.udOperatorOverrideList = udOperatorOverrideList;
    }

    /**
     * Throws when schema is null; the name is always schema-qualified.
     */
    @Override
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        name.append(schema.getFullName());
        name.append(".");
        name.append(super.getFullName());
        return name.toString();
    }

    /**
     * The override list is shared with the source, not copied, so a later edit to either list
     * shows in both.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);
        
        final UDOperator other = (UDOperator) dbobj;
        this.schema = other.getSchema();
        this.version = other.getVersion();
        this.overrideCount = other.getOverrideCount();
        this.udOperatorOverrideList = other.getUdOperatorOverrideList();
    }

}
