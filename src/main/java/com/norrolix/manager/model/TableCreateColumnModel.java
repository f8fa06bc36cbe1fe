/*
 * Wraps an SQLColumn together with a newColumn flag and an oldColumnId as a DatabaseObject. The
 * no-argument constructor leaves column null and newColumn true. The two-argument constructor
 * leaves oldColumnId at 0, and the three-argument constructor sets all three.
 */
package com.norrolix.manager.model;

import com.norrolix.common.persistence.model.SQLColumn;

public class TableCreateColumnModel extends DatabaseObject{
	
	private boolean newColumn = true;
	private SQLColumn column = null;
	private int oldColumnId;
	
	public TableCreateColumnModel(){
		
	}
	
	public TableCreateColumnModel(SQLColumn column, boolean newColumn){
		this.column = column;
		this.newColumn = newColumn;
	}
	
	public TableCreateColumnModel(SQLColumn column,boolean newColumn,int oldColumnId){
		this.column = column;
		this.newColumn = newColumn;
		this.oldColumnId = oldColumnId;
	}
	
	public boolean isNewColumn() {
		return newColumn;
	}
	public void setNewColumn(boolean newColumn) {
		this.newColumn = newColumn;
	}
	public SQLColumn getColumn() {
		return column;
	}
	public void setColumn(SQLColumn column) {
		this.column = column;
	}
	public int getOldColumnId() {
		return oldColumnId;
	}
	public void setOldColumnId(int oldColumnId) {
		this.oldColumnId = oldColumnId;
	}
}
