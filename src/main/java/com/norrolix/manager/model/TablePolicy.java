/*
 * An ObjectPolicy that adds an int type and a columnHidden flag. type defaults to 0, which equals
 * ROW_POLICY, and nothing restricts it to the two constants.
 */
package com.norrolix.manager.model;

/**
 * <ul>
 * <li>行策略类</li>
 * <li>表策略类</li>
 * <li>列策略类</li>
 * </ul>
 * 
 * @category Model
 */
public class TablePolicy extends ObjectPolicy {

	public static int ROW_POLICY = 0;

	public static int TABLE_OR_COL_POLICY = 1;

	/** <li>表策略属于行策略还是列或表策略</li> */
	private int type;

	/** <li>创建列的时候强制隐藏列的开关</li> */
	private boolean columnHidden;

	public boolean isColumnHidden() {
		return columnHidden;
	}

	public void setColumnHidden(boolean columnHidden) {
		this.columnHidden = columnHidden;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
