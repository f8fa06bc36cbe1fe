/*
 * Maps one table, given as schema and table name on the M side, to its schema and table on the S
 * side, under the owning Replication entry. It carries a read-only flag that defaults to true. The
 * four names are independent strings with no check that they are filled or consistent.
 */
package com.norrolix.manager.model;

public class ReplicationTable extends DatabaseObject {
	
	private Replication rep;
	
	private String mSchema;
	
	private String mTable;
	
	private String sSchema;
	
	private String sTable;
	
	/**
	 * Starts as true; only setReadonly(false) clears it.
	 */
	private boolean readonly = true;

	public Replication getRep() {
		return rep;
	}

	public void setRep(Replication rep) {
		this.rep = rep;
	}

	/**
	 * The accessors keep a lowercase letter after get or set, as in getmTable and setsSchema.
	 */
	public String getmSchema() {
		return mSchema;
	}

	public void setmSchema(String mSchema) {
		this.mSchema = mSchema;
	}

	public String getmTable() {
		return mTable;
	}

	public void setmTable(String mTable) {
		this.mTable = mTable;
	}

	public String getsSchema() {
		return sSchema;
	}

	public void setsSchema(String sSchema) {
		this.sSchema = sSchema;
	}

	public String getsTable() {
		return sTable;
	}

	public void setsTable(String sTable) {
		this.sTable = sTable;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
