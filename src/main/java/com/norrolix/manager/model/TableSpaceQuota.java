/*
 * Serializable quota entry naming a tablespace, with a size and its unit, all as strings. It does
 * not extend DatabaseObject. Its clone builds a new instance and copies each string, keeping nulls
 * as null.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class TableSpaceQuota implements Serializable{

	private static final long serialVersionUID = 1L;
	private String tsName;
	/**
	 * The size is kept as text and is never parsed here, so its pairing with unit is left to
	 * callers.
	 */
	private String size;  
	private String unit;
	
	public String getTsName() {
		return tsName;
	}
	public void setTsName(String tsName) {
		this.tsName = tsName;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * Returns Object, so callers cast to TableSpaceQuota. A new instance is built instead of
	 * calling the superclass clone.
	 */
	@Override
	public Object clone()
	{
	    TableSpaceQuota obj = new TableSpaceQuota();
	    obj.tsName = this.tsName != null ? new String(this.tsName) : null;
	    obj.size = this.size != null ? new String(this.size) : null;
	    obj.unit = this.unit != null ? new String(this.unit) : null;
	    
	    
	    return obj;
	}
	
}
