/*
 * Models one node of a query-building tree: either a table or view, or a column of one, together
 * with the column's settings for ordering, comparison and joining conditions. The object flag, set
 * by the constructor, decides which group of name fields is filled and whether the node reports
 * children. getFullName turns those names into a quoted SQL reference. clone copies the node's
 * fields into a new instance. The static arrays supply both the choices and the defaults for
 * order, relational operator and logical connector.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

/**
 *  查询对象，包括对象，查询字段以及条件
 */
public class QueryObject extends AbstractTreeNode implements Cloneable {
    /**
     * 查询关系运算符
     */
    public final static String[] ROPTS = { "=", "!=", ">", ">=", "<", "<=",
            "like", "not like", "is null", "is not null" };
    /**
     * 条件关系运算符
     */
    public final static String[] LOPTS = { "and", "or" };
    /**
     * 查询字段排序关系
     */
    public final static String[] ORDERS = {
            Messages.getMessage("manager.model.query_object.default"),
            Messages.getMessage("manager.model.query_object.asc"),
            Messages.getMessage("manager.model.query_object.desc") };
    // 是否为表或视图对象
    private boolean object = true;
    // 是否被选取
    private boolean checked = false;
    // 对象模式名称
    private String objectSchemaName = "";
    // 对象名称
    private String objectName = "";
    // 对象类型
    private String objectType = "";
    // 字段名称
    private String columnName = "";
    // 对象名称
    private String columnObjectName = "";
    // 对象模式名称
    private String columnSchemaName = "";
    // 字段别名
    private String columnAliasName = "";
    // 字段排序，默认顺序排序
    private String columnOrder = ORDERS[0];
    // 关系符，默认等于
    private String columnRopts = ROPTS[0];
    // 关系符条件值，默认为<VALUE>
    private String columnRoptValue = "<VALUE>";
    // 条件类型，默认与
    private String columnLopts = LOPTS[0];

    /**
     * Leaves every field at its default: an object node with empty names, "=" as the operator,
     * "and" as the connector, the <VALUE> placeholder and the first, default order label.
     */
    public QueryObject() {
    }

    /**
     * symbol becomes the object type when isObject is true and the column name otherwise, and the
     * other group of name fields stays empty. Example: ("S", "T", "ID", false) sets column schema
     * S, column object T and column ID.
     */
    public QueryObject(String schemaName, String objectName, String symbol,
            boolean isObject) {
        if (isObject) {
            this.objectSchemaName = schemaName;
            this.objectName = objectName;
            this.objectType = symbol;
        } else {
            this.columnSchemaName = schemaName;
            this.columnObjectName = objectName;
            this.columnName = symbol;
        }
        this.object = isObject;
    }

    public boolean isObject() {
        return object;
    }

    public void setObject(boolean object) {
        this.object = object;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getObjectSchemaName() {
        return objectSchemaName;
    }

    public void setObjectSchemaName(String objectSchemaName) {
        this.objectSchemaName = objectSchemaName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnObjectName() {
        return columnObjectName;
    }

    public void setColumnObjectName(String columnObjectName) {
        this.columnObjectName = columnObjectName;
    }

    public String getColumnSchemaName() {
        return columnSchemaName;
    }

    public void setColumnSchemaName(String columnSchemaName) {
        this.columnSchemaName = columnSchemaName;
    }

    @Override
    public ITreeNode[] getChildren(boolean reload) {
        // The reload flag is ignored and loadChildren does nothing, so this returns, as a new
        // array, only the nodes already added to the inherited children list.
        return children.toArray(new ITreeNode[children.size()]);
    }

    protected void loadChildren() {
    }

    /**
     * Only table or view nodes report children; column nodes count as leaves whatever the list
     * holds.
     */
    public boolean hasChildren() {
        return this.object;
    }

    public String getColumnAliasName() {
        return columnAliasName;
    }

    public void setColumnAliasName(String columnAliasName) {
        this.columnAliasName = columnAliasName;
    }

    public String getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(String columnOrder) {
        this.columnOrder = columnOrder;
    }

    public String getColumnRopts() {
        return columnRopts;
    }

    public void setColumnRopts(String columnRopts) {
        this.columnRopts = columnRopts;
    }

    public String getColumnRoptValue() {
        return columnRoptValue;
    }

    public void setColumnRoptValue(String columnRoptValue) {
        this.columnRoptValue = columnRoptValue;
    }

    public String getColumnLopts() {
        return columnLopts;
    }

    public void setColumnLopts(String columnLopts) {
        this.columnLopts = columnLopts;
    }

    /**
     * The object flag picks the form: an object gives "schema"."name", and a column gives
     * "schema"."object"."column". A column named * is appended unquoted so that it stays a
     * wildcard. Each name passes through SQLUtil.processDoubleQuoteOfName before quoting. Example:
     * schema S, object T, column * gives "S"."T".*.
     */
    public String getFullName() {
        if(object) {
            return new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(objectSchemaName)).append("\".\"")
                    .append(SQLUtil.processDoubleQuoteOfName(objectName)).append("\"").toString();     
        }
        else {
            return new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(columnSchemaName)).append("\".\"")
                    .append(SQLUtil.processDoubleQuoteOfName(columnObjectName)).append("\".")
                    .append("*".equals(columnName)?"*":new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(columnName)).append("\"").toString()).toString();     
        }   
    }

    /**
     * Quote fragments that getFullName(boolean) uses to build the same two forms.
     */
    private static final String ADOT = "\".";
    private static final String SEP = "\".\"";
    private static final String DEF = "\"";
    private static final String AST = "*";
    /**
     * 根据inScript的值，返回模式+对象名称或者模式+对象+字段名称的组合形式
     * @return
     */
    public String getFullName(boolean inScript) {
        // The form follows inScript, not the object flag: true reads objectSchemaName and
        // objectName, and false reads the column fields, whichever kind of node this is.
        if (inScript) {
            return new StringBuilder(DEF).append(SQLUtil.processDoubleQuoteOfName(this.objectSchemaName))
                    .append(SEP).append(SQLUtil.processDoubleQuoteOfName(this.objectName))
                    .append(DEF).toString();
        } else {
            return new StringBuilder(DEF)
                    .append(SQLUtil.processDoubleQuoteOfName(this.columnSchemaName)).append(SEP)
                    .append(SQLUtil.processDoubleQuoteOfName(this.columnObjectName)).append(ADOT).append(
                            AST.equals(this.columnName) ? AST : (DEF+SQLUtil.processDoubleQuoteOfName(this.columnName)+DEF)).toString();
        }
    }

    /**
     * Returns the copy made by super.clone. If cloning is refused, the exception is swallowed and
     * null is returned, so callers should check the result.
     */
    public QueryObject clone() {
        QueryObject queryObject = null;
        try {
            queryObject = (QueryObject) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return queryObject;
    }

}
