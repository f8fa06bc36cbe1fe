/*
 * Holds a partition group within a schema, with its storage string, body and creating SQL text.
 * Its full name is the schema's full name, then a dot, then the base name.
 */
package com.norrolix.manager.model;

public class PartitionGroup extends DatabaseObject 
{
    private static final long serialVersionUID = 8812017234494473917L;

    public final static int PARTITION_GROUP_TYPE_NORMAL = 1;
    public final static int PARTITION_GROUP_TYPE_HUGE = 2;
    
    //所在Schema
    private Schema schema;
    
    //分区组的存储信息
    private String storageStr;
    
    //创建分区组的SQL文本
    private String text;
    
    private String body;
    
    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public Schema getSchema()
    {
        return schema;
    }

    public void setSchema(Schema schema)
    {
        this.schema = schema;
    }

    /**
     * Both schema accessors return an empty string instead of failing when no schema is set.
     */
    public String getSchemaName()
    {
        return schema!=null?schema.getName():"";
    }
    
    public String getSchemaId()
    {
        return schema!=null?schema.getId():"";
    }
    
    public String getStorageStr()
    {
        return storageStr;
    }

    public void setStorageStr(String storageStr)
    {
        this.storageStr = storageStr;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
    
    @Override
    public String getFullName()
    {
        StringBuilder fullName = new StringBuilder();
        // Requires a schema. With schema full name SYS and base name PG, the result is SYS.PG.
        fullName.append(schema.getFullName());
        fullName.append(".");
        fullName.append(super.getFullName());
        return fullName.toString();
    }
    @Override
    public void reset(DatabaseObject dbobj)
    {
        // Apart from what the base reset copies, only the text is taken, so schema, storage string
        // and body keep their current values. The argument must be a PartitionGroup, or the cast
        // throws.
        super.reset(dbobj);
        PartitionGroup pratitionGroup = (PartitionGroup) dbobj;
        setText(pratitionGroup.getText());
    }
}
