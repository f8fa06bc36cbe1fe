package com.norrolix.manager.model;

/**
 * A file of a backup set to restore: its name now, its original name and its type.
 */
public class RestoreFile extends DatabaseObject {
	/**
	 * The name at backup time. The inherited name holds the current one.
	 */
	private String orgName;
	/**
	 * Text as given, with no code list here.
	 */
	private String type;

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
