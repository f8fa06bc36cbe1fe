package com.norrolix.manager.model;

/**
 * UDOperatorOverride
 */
public class UDOperatorOverride extends DatabaseObject {
    /**
     * One overload of a user-defined operator: argument types, the implementing function and a
     * type code, linked to its parent UDOperator.
     */
    private static final long serialVersionUID = -4398240580021656380L;

    /**
     * 父UDOperator对象
     */
    private UDOperator parent;

    /**
     * 左变量类型
     */
    private String leftArgType;
    /**
     * 右变量类型
     */
    private String rightArgType;
    /**
     * 版本号
     */
    private int version;
    /**
     * 函数模式名 
     */
    private String functionSchemaName;
    /**
     * 函数名
     */
    private String functionName;
    
    /**
     * Stored and read through getType/setType, and copied from the source by reset.
     */
    private int type;

    /**
     * Get parent.
     *
     * @return the parent as UDOperator.
     */
    public UDOperator getParent() {
        return parent;
    }

    /**
     * Set parent.
     *
     * @param parent the value to set.
     */
    public void setParent(UDOperator parent) {
        this.parent = parent;
    }

    /**
     * Get leftArgType.
     *
     * @return the leftArgType as String.
     */
    public String getLeftArgType() {
        return leftArgType;
    }

    /**
     * Set leftArgType.
     *
     * @param leftArgType the value to set.
     */
    public void setLeftArgType(String leftArgType) {
        this.leftArgType = leftArgType;
    }

    /**
     * Get rightArgType.
     *
     * @return the rightArgType as String.
     */
    public String getRightArgType() {
        return rightArgType;
    }

    /**
     * Set rightArgType.
     *
     * @param rightArgType the value to set.
     */
    public void setRightArgType(String rightArgType) {
        this.rightArgType = rightArgType;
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
     * Get functionSchemaName.
     *
     * @return the functionSchemaName as String.
     */
    public String getFunctionSchemaName() {
        return functionSchemaName;
    }

    /**
     * Set functionSchemaName.
     *
     * @param functionSchemaName the value to set.
     */
    public void setFunctionSchemaName(String functionSchemaName) {
        this.functionSchemaName = functionSchemaName;
    }

    /**
     * Get functionName.
     *
     * @return the functionName as String.
     */
    public String getFunctionName() {
        return functionName;
    }

    /**
     * Set functionName.
     *
     * @param functionName the value to set.
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Get type.
     *
     * @return the type as int.
     */
    public int getType() {
        return type;
    }

    /**
     * Set type.
     *
     * @param type the value to set.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * The cast throws unless dbobj is a UDOperatorOverride. The parent reference is shared with
     * the source. type is copied as well.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);
        final UDOperatorOverride other = (UDOperatorOverride) dbobj;
        this.parent = other.getParent();
        this.leftArgType = other.getLeftArgType();
        this.rightArgType = other.getRightArgType();
        this.version = other.getVersion();
        this.functionSchemaName = other.getFunctionSchemaName();
        this.functionName = other.getFunctionName();
        this.type = other.getType();
    }
}
