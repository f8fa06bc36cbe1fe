/*
 * DatabaseObject that keeps one SubProcedure reference, stored and read through plain accessors.
 */
package com.norrolix.manager.model;

public class SubParameters extends DatabaseObject {
	
	private SubProcedure procedure;

	public SubProcedure getProcedure() {
		return procedure;
	}

	public void setProcedure(SubProcedure procedure) {
		this.procedure = procedure;
	}
}
