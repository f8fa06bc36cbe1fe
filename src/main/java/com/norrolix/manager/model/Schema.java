package com.norrolix.manager.model;

/**
 * A schema: its owner and description besides the base fields.
 */
public class Schema extends DatabaseObject {
	private String owner;
	private String desc;

	/**
	 * Copies the base fields and the owner and description of the given schema.
	 */
	public void reset(Schema schema) {
		// Base fields first, then the two declared here. A field added to Schema must be copied
		// here too, or reset will drop it.
		super.reset(schema);
		this.owner = schema.owner;
		this.desc = schema.desc;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
