/*
 * Models a user-defined type as a Program tied to a Schema, with its definition statements, an
 * AUTHID option and separate encryption flags for the head and the body. getFullName qualifies the
 * name with the schema. reset copies these fields from another Type after the inherited copy, and
 * isMultiStatement reports that the type may hold several statements.
 */
package com.norrolix.manager.model;

/**
 * Type
 */
public class Type extends Program {

    /**
     * Set through setSchema or reset; getFullName dereferences it unconditionally.
     */
    private Schema schema;
    /**
     * 类型定义语句
     */
    private String[] typeDef;
    
    
    /**
     * 默认的命名空间
     */
    public static final int AUTHID_OPTION_DEFAULT = 1;
    
    /**
     * 当前用户
     */
    public static final int AUTHID_OPTION_CURRENT_USER = 2;
    
    /**
     * 类型创建者
     */
    public static final int AUTHID_OPTION_DEFINER = 3;
    
    /**
     * 创建者权限
     */
    private int authIDOption = AUTHID_OPTION_DEFAULT;
    
    /**
     * 加密类型定义语句
     */
    private boolean headEncrypted;
    
    /**
     * 加密类型
     */
    private boolean bodyEncrypted;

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
     * Falls back to an empty string when no schema is set.
     */
    public String getSchemaName(){
        return schema != null?schema.getName():"";
    }

    /**
     * Returns the stored array directly without copying it; it is null until setTypeDef is called.
     */
    public String[] getTypeDef() {
        return typeDef;
    }

    public void setTypeDef(String[] typeDef) {
        this.typeDef = typeDef;
    }

    /**
     * Always joins the schema full name, a dot and the inherited full name, so S1 and T1 give
     * S1.T1. Unlike getSchemaName it makes no null check, so schema must be set first.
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
     * Set AUTHID DEFINER | CURRENT_USER
     * @param authIDOption
     */
    public void setAuthIDOption(int authIDOption) {
        // Expected to be one of the AUTHID_OPTION_ constants; any int is stored without a check,
        // and the default is AUTHID_OPTION_DEFAULT (1).
        this.authIDOption = authIDOption;
    }

    /**
     * Get AUTHID DEFINER | CURRENT_USER
     * @return
     */
    public int getAuthIDOption() {
        return authIDOption;
    }

    public void setHeadEncrypted(boolean headEncrypted) {
        this.headEncrypted = headEncrypted;
    }

    public boolean isHeadEncrypted() {
        return headEncrypted;
    }

    public void setBodyEncrypted(boolean bodyEncrypted) {
        this.bodyEncrypted = bodyEncrypted;
    }

    public boolean isBodyEncrypted() {
        return bodyEncrypted;
    }
    
    
    
    
    /**
     * 当前类型可以包含多条sql
     * @return true
     */
    @Override
    public boolean isMultiStatement() {
        return true;
    }
    
    /**
     * The cast throws ClassCastException unless dbobj is a Type. The schema and the typeDef array
     * are shared with the source, not copied.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);
        
        final Type type = (Type) dbobj;
        this.schema = type.schema;
        this.typeDef = type.typeDef;
        this.authIDOption = type.authIDOption;
        this.headEncrypted = type.headEncrypted;
        this.bodyEncrypted = type.bodyEncrypted;
    }
}
