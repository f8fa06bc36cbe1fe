/*
 * Holds seven string fields on top of DatabaseObject: policy, schema, object, column and table
 * names, an object type and a label. Each has a plain getter and setter, and clone copies them
 * into a new object.
 */
package com.norrolix.manager.model;

public class ObjectPolicy extends DatabaseObject {
	private String policy_name;
	private String obj_type; 
	private String sch_name; 
	private String obj_name; 
	private String col_name;
	private String label;
	private String table_name;

	public String getPolicy_name() {
		return policy_name;
	}

	public void setPolicy_name(String policy_name) {
		this.policy_name = policy_name;
	}

	public String getObj_type() {
		return obj_type;
	}

	public void setObj_type(String obj_type) {
		this.obj_type = obj_type;
	}

	public String getSch_name() {
		return sch_name;
	}

	public void setSch_name(String sch_name) {
		this.sch_name = sch_name;
	}

	public String getObj_name() {
		return obj_name;
	}

	public void setObj_name(String obj_name) {
		this.obj_name = obj_name;
	}

	public String getCol_name() {
		return col_name;
	}

	public void setCol_name(String col_name) {
		this.col_name = col_name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Builds the copy from new ObjectPolicy() instead of calling super.clone(), so only the seven
	 * fields of this class are carried over; anything inherited from DatabaseObject holds whatever
	 * a fresh object holds. Each non-null string becomes a new String with equal content, so ==
	 * between original and copy is false while equals is true; null stays null.
	 */
	@Override
	public ObjectPolicy clone() {
		ObjectPolicy objectPolicy = new ObjectPolicy();
		objectPolicy.policy_name = (this.policy_name != null) ? new String(this.policy_name) : null;
		objectPolicy.obj_type = (this.obj_type != null) ? new String(this.obj_type) : null;
		objectPolicy.sch_name = (this.sch_name != null) ? new String(this.sch_name) : null;
		objectPolicy.obj_name = (this.obj_name != null) ? new String(this.obj_name) : null;
		objectPolicy.col_name = (this.col_name != null) ? new String(this.col_name) : null;
		objectPolicy.label = (this.label != null) ? new String(this.label) : null;
		objectPolicy.table_name = (this.table_name != null) ? new String(this.table_name) : null;
		return objectPolicy;
	}	
}
