/*
 * Models a stored procedure or function in a schema: its type code, the encryption, calculate,
 * pipelined and deterministic flags, the AUTHID option, the DDL and body text, and the parameter
 * list. getFullName puts the schema's full name in front of the base name. reset copies every
 * field listed here from another Procedure after the base reset.
 */
package com.norrolix.manager.model;

import java.util.ArrayList;
import java.util.List;

public class Procedure extends Program
{
    private Schema schema;
    
    /**
     * Starts at 2 unless it is set or copied by reset.
     */
    private int type = 2;
    
    private boolean encrypted;
    
    private boolean calculate;
    private boolean pipelined;
    private boolean deterministic;
    
    public static final int AUTHID_OPTION_DEFAULT = 1;
    public static final int AUTHID_OPTION_CURRENT_USER = 2;
    public static final int AUTHID_OPTION_DEFINER = 3;
    
    // 所有者信息设定。它指定存储过程或数在运行时用哪个用户的权限来决定执行过程中访问的其他对象是否具有访问权限。其中：
    /*
     * AUTHID_OPTION_DEFAULT：存储过程或函数执行过程中访问的对象的访问权限按照创建存储过程或函数时用户拥有权限确定。
     * AUTHID_OPTION_CURRENT_USER：存储过程或函数执行过程中访问的对象的访问权限按照运行存储过程或函数时用户拥有权限确定
     * AUTHID_OPTION_DEFINER：在运行存储过程中访问的对象的访问权限和创建存储过程或函数时的用户等价。
     */
    private int authIDOption = AUTHID_OPTION_DEFAULT;
    
    private String ddl;
    
    private String body;
    
    /**
     * Starts as an empty list rather than null, so getParameters can be iterated before any list
     * is set.
     */
    private List<Parameter> parameters = new ArrayList<Parameter>();

    public Schema getSchema()
    {
        return this.schema;
    }
    
    public void setSchema(Schema schema)
    {
        this.schema = schema;
    }

    /**
     * Gives an empty string when no schema is set, whereas getFullName needs a schema.
     */
    public String getSchemaName()
    {
        return schema!=null?schema.getName():"";
    }
    
    public int getType()
    {
        return this.type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getAuthIDOption()
    {
        return authIDOption;
    }

    public void setAuthIDOption(int authIDOption)
    {
        this.authIDOption = authIDOption;
    }
    
    public String getBody()
    {
        return this.body;
    }
    
    public void setBody(String body)
    {
        this.body = body;
    }
    
    public String getDDL()
    {
        return this.ddl;
    }
    
    public void setDDL(String ddl)
    {
        this.ddl = ddl;
    }
    
    public List<Parameter> getParameters()
    {
        return this.parameters;
    }
    
    public void setParameters(List<Parameter> parameters)
    {
        this.parameters = parameters;
    }
    
    public boolean isEncrypted()
    {
        return this.encrypted;
    }
    
    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }
    
    public boolean isCalculate()
    {
        return this.calculate;
    }
    
    public void setCalculate(boolean calculate)
    {
        this.calculate = calculate;
    }

    
    public boolean isPipelined()
    {
        return this.pipelined;
    }
    
    public void setPipelined(boolean pipelined)
    {
        this.pipelined = pipelined;
    }
    
    public boolean isDeterministic()
    {
        return this.deterministic;
    }

    public void setDeterministic(boolean deterministic)
    {
        this.deterministic = deterministic;
    }
    @Override
    public String getFullName()
    {
        StringBuilder fullName = new StringBuilder();
        // With schema full name SYS and base name P, the result is SYS.P.
        fullName.append(schema.getFullName());
        fullName.append(".");
        fullName.append(super.getFullName());
        return fullName.toString();
    }
    
    @Override
    public void reset(DatabaseObject dbobj)
    {
    	super.reset(dbobj);
    	// The cast requires a Procedure. The fields are assigned directly, so afterwards both
    	// objects share one parameters list and one Schema, and a Parameter added through either
    	// object shows up in the other.
    	Procedure proc = (Procedure)dbobj;
    	this.schema	= proc.schema;
    	this.type = proc.type;
    	
    	this.encrypted = proc.encrypted;
    	this.calculate = proc.calculate;
    	this.pipelined = proc.pipelined;
        this.deterministic = proc.deterministic;
        this.authIDOption = proc.authIDOption;

        this.ddl = proc.ddl;
        this.body = proc.body;
        this.parameters = proc.parameters;
    }
}
