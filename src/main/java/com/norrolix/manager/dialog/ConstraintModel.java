/*
 * Holds one table constraint while it is being edited. A type code chooses which of the four
 * constraint objects is meaningful: primary key, foreign key, check or unique. Separate fields
 * keep the key column lists and the schema and table a foreign key refers to. getTypeName and
 * getConsName both read through the type code, so type must match the object that was filled in.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.UniqueConstraint;

/**
 * 约束模型类
 * 
 */
class ConstraintModel {
	/**
	 * Indexed by the type codes below, so the label order must stay aligned with CONS_PK to
	 * CONS_UK, 0 to 3.
	 */
	public static final String[] consTypes = {
			Messages.getMessage("manager.dialog.table_dialog.constype_pk"),
			Messages.getMessage("manager.dialog.table_dialog.constype_fk"),
			Messages.getMessage("manager.dialog.table_dialog.constype_check"),
			Messages.getMessage("manager.dialog.table_dialog.constype_unique") };
	public static final int CONS_PK = 0;// 主键
	public static final int CONS_FK = 1;// 外键
	public static final int CONS_CK = 2;// check
	public static final int CONS_UK = 3;// 唯一

	/**
	 * Starts as CONS_PK; setType stores any int without range checking.
	 */
	private int type = CONS_PK;// 约束类型
	private PrimaryKey pk;// 主键
	private String[] pkColumns;// 主键列
	private ForeignKey fk;// 外键
	private String[] fkColumns;// 外键列
	private String fkRefSchemaName;// 外键参考表的方案名
	private String fkRefTableName;// 外键参考表表名
	private String[] fkRefColumns;// 外键参考列
	private CheckConstraint check;// check
	private UniqueConstraint unique;// 唯一

	/**
	 * A type outside 0 to 3 makes this lookup throw ArrayIndexOutOfBoundsException.
	 */
	public String getTypeName() {
		return consTypes[type];
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public PrimaryKey getPk() {
		return pk;
	}

	public void setPk(PrimaryKey pk) {
		this.pk = pk;
	}

	public ForeignKey getFk() {
		return fk;
	}

	public void setFk(ForeignKey fk) {
		this.fk = fk;
	}

	public CheckConstraint getCheck() {
		return check;
	}

	public void setCheck(CheckConstraint check) {
		this.check = check;
	}

	public UniqueConstraint getUnique() {
		return unique;
	}

	public void setUnique(UniqueConstraint unique) {
		this.unique = unique;
	}

	/**
	 * Uses the literals 0 to 3, which equal CONS_PK to CONS_UK. The object for the current type
	 * must be set, otherwise its getName call throws NullPointerException. An unknown type leaves
	 * name null, and that null is still passed through trimToEmpty.
	 */
	public String getConsName() {
		String name = null;
		switch (type) {
		case 0:
			name = pk.getName();
			break;
		case 1:
			name = fk.getName();
			break;
		case 2:
			name = check.getName();
			break;
		case 3:
			name = unique.getName();
			break;
		default:
			break;
		}
		return StringUtil.trimToEmpty(name);
	}

	/**
	 * The column arrays are stored and returned as the same references, with no copy, so a
	 * caller's later change to the array shows here.
	 */
	public String[] getPkColumns() {
		return pkColumns;
	}

	public void setPkColumns(String[] pkColumns) {
		this.pkColumns = pkColumns;
	}

	public String[] getFkColumns() {
		return fkColumns;
	}

	public void setFkColumns(String[] fkColumns) {
		this.fkColumns = fkColumns;
	}

	public String getFkRefSchemaName() {
		return fkRefSchemaName;
	}

	public void setFkRefSchemaName(String fkRefSchemaName) {
		this.fkRefSchemaName = fkRefSchemaName;
	}

	public String getFkRefTableName() {
		return fkRefTableName;
	}

	public void setFkRefTableName(String fkRefTableName) {
		this.fkRefTableName = fkRefTableName;
	}

	public String[] getFkRefColumns() {
		return fkRefColumns;
	}

	public void setFkRefColumns(String[] fkRefColumns) {
		this.fkRefColumns = fkRefColumns;
	}
}
