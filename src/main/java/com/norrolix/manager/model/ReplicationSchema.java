/*
 * Pairs an M-side schema name with an S-side schema name under a Replication entry, plus a
 * read-only flag.
 */
package com.norrolix.manager.model;

public class ReplicationSchema extends DatabaseObject {
	
	private Replication rep;
	
	private String mSchema;
	
	private String sSchema;
	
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
	 * The accessors are spelled with a lowercase letter after get or set, as getmSchema and
	 * setsSchema.
	 */
	public String getmSchema() {
		return mSchema;
	}

	public void setmSchema(String mSchema) {
		this.mSchema = mSchema;
	}

	public String getsSchema() {
		return sSchema;
	}

	public void setsSchema(String sSchema) {
		this.sSchema = sSchema;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
