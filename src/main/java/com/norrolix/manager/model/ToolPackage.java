/*
 * Holds a named tool package with three strings for its init, deinit and check names. Each string
 * starts as an empty string rather than null, and the class adds nothing beyond plain get and set
 * access to them.
 */
package com.norrolix.manager.model;

public class ToolPackage extends DatabaseObject{
    private String initStr = "";
    private String deinitStr = "";
    private String checkStr = "";
    
    /**
     * Leaves the inherited name unset and keeps all three strings empty.
     */
    public ToolPackage() {}
    
    /**
     * Writes the inherited name field directly and stores each argument as given, so passing null
     * replaces an empty-string default with null.
     */
    public ToolPackage(String name, String initStr, String deinitStr, String checkStr) {
        this.name = name;
        this.initStr = initStr;
        this.deinitStr = deinitStr;
        this.checkStr = checkStr;
    }

    /**
     * 初始化引用名字符串
     * @return String
     */
    public String getInitStr() {
        return initStr;
    }

    /**
     * 初始化引用名字符串
     * @param initStr
     */
    public void setInitStr(String initStr) {
        this.initStr = initStr;
    }

    /**
     * 反初始化引用名字符串
     * @return String
     */
    public String getDeinitStr() {
        return deinitStr;
    }

    /**
     * 反初始化引用名字符串
     * @param deinitStr
     */
    public void setDeinitStr(String deinitStr) {
        this.deinitStr = deinitStr;
    }

    /**
     * 创建引用名字符串
     * @return String
     */
    public String getCheckStr() {
        return checkStr;
    }

    /**
     * 创建引用名字符串
     * @param checkStr
     */
    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }
    
    
    
}
