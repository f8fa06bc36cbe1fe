/*
 * Ties a database object to the Replication entry it belongs to, with a read-only flag.
 */
package com.norrolix.manager.model;

public class ReplicationDatabase extends DatabaseObject{

	private Replication rep;
	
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


	public boolean isReadonly() {
		return readonly;
	}


	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
}
