package com.norrolix.manager.dialog.table;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.UniqueConstraint;

/**
 * 约束操作模板
 * <p>
 * <p>
 * 
 */
public class ConstraintModel {

    /** 约束类型 */
    public static final String[] consTypes = { Messages.getMessage("manager.dialog.table_dialog.constype_pk"), Messages.getMessage("manager.dialog.table_dialog.constype_fk"),
        Messages.getMessage("manager.dialog.table_dialog.constype_check"), Messages.getMessage("manager.dialog.table_dialog.constype_unique") };

    /** 主键约束 */
    public static final int CONS_PK = 0;

    /** 外键约束 */
    public static final int CONS_FK = 1;

    /** 检查约束 */
    public static final int CONS_CK = 2;

    /** 唯一约束 */
    public static final int CONS_UK = 3;

    /** 类型 */
    private int type = 0;

    /** 主键 */
    private PrimaryKey pk;

    /** 主键列名 */
    private String[] pkColumns;

    /** 外键 */
    private ForeignKey fk;

    /** 外键列的列名 */
    private String[] fkColumns;

    /** 外键参考列的模式 */
    private String fkRefSchemaName;

    /** 外键参考列的表名 */
    private String fkRefTableName;

    /** 外键参考列的列名 */
    private String[] fkRefColumns;

    /** 检查约束 */
    private CheckConstraint check;

    /** 唯一约束 */
    private UniqueConstraint unique;

    /**
     * 取得类型名称
     * 
     * @return 约束类型
     */
    public String getTypeName() {
        // type must be within 0 to 3, or this index throws.
        return consTypes[type];
    }

    /**
     * 取得约束的类型
     * 
     * @return type
     */
    public int getType() {
        // The value is one of CONS_PK, CONS_FK, CONS_CK or CONS_UK, which are also the indexes
        // into consTypes.
        return type;
    }

    /**
     * 设置约束的类型
     * 
     * @param type
     *            int
     */
    public void setType(int type) {
        // No range check is made; callers must pass one of the CONS_ constants and set the
        // matching constraint object.
        this.type = type;
    }

    /**
     * @return pk
     */
    public PrimaryKey getPk() {
        return pk;
    }

    /**
     * @param pk
     *            设定 pk
     */
    public void setPk(PrimaryKey pk) {
        this.pk = pk;
    }

    /**
     * @return fk
     */
    public ForeignKey getFk() {
        return fk;
    }

    /**
     * @param fk
     *            设定 fk
     */
    public void setFk(ForeignKey fk) {
        this.fk = fk;
    }

    /**
     * @return check
     */
    public CheckConstraint getCheck() {
        return check;
    }

    /**
     * @param check
     *            设定 check
     */
    public void setCheck(CheckConstraint check) {
        this.check = check;
    }

    /**
     * @return unique
     */
    public UniqueConstraint getUnique() {
        return unique;
    }

    /**
     * @param unique
     *            设定 unique
     */
    public void setUnique(UniqueConstraint unique) {
        this.unique = unique;
    }

    /**
     * 取得约束名称
     * 
     * @return 约束名称
     */
    public String getConsName() {
        // Only the constraint object matching type is read, so that object must not be null; an
        // unknown type gives an empty name.
        String name = null;
        switch (type) {
            case CONS_PK:
                name = pk.getName();
                break;
            case CONS_FK:
                name = fk.getName();
                break;
            case CONS_CK:
                name = check.getName();
                break;
            case CONS_UK:
                name = unique.getName();
                break;
            default:
                break;
        }
        // A null or padded name comes back trimmed, and as "" rather than null.
        return StringUtil.trimToEmpty(name);
    }

    /**
     * 取得主键的列的列名
     * 
     * @return pkColumns
     */
    public String[] getPkColumns() {
        return pkColumns;
    }

    /**
     * 设置主键所示的列的列名
     * 
     * @param pkColumns
     *            pkColumns to set
     */
    public void setPkColumns(String[] pkColumns) {
        this.pkColumns = pkColumns;
    }

    /**
     * 取得外键所示的列的列名
     * 
     * @return fkColumns
     */
    public String[] getFkColumns() {
        return fkColumns;
    }

    /**
     * 设置外键所示的列的列名
     * 
     * @param fkColumns
     *            fkColumns to set
     */
    public void setFkColumns(String[] fkColumns) {
        this.fkColumns = fkColumns;
    }

    /**
     * 取得外键参考列的模式
     * 
     * @return fkRefSchemaName
     */
    public String getFkRefSchemaName() {
        return fkRefSchemaName;
    }

    /**
     * 设置外键参考列的模式名
     * 
     * @param fkRefSchemaName
     *            fkRefSchemaName to set
     */
    public void setFkRefSchemaName(String fkRefSchemaName) {
        this.fkRefSchemaName = fkRefSchemaName;
    }

    /**
     * 取得外键参考列的表名
     * 
     * @return fkRefTableName
     */
    public String getFkRefTableName() {
        return fkRefTableName;
    }

    /**
     * 设置外键参考列的表名
     * 
     * @param fkRefTableName
     *            fkRefTableName to set
     */
    public void setFkRefTableName(String fkRefTableName) {
        this.fkRefTableName = fkRefTableName;
    }

    /**
     * 取得外键参考列的列名
     * 
     * @return fkRefColumns
     */
    public String[] getFkRefColumns() {
        return fkRefColumns;
    }

    /**
     * 设置外键参考列的列名
     * 
     * @param fkRefColumns
     *            fkRefColumns to set
     */
    public void setFkRefColumns(String[] fkRefColumns) {
        this.fkRefColumns = fkRefColumns;
    }
}
