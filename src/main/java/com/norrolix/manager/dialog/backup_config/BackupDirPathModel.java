package com.norrolix.manager.dialog.backup_config;

/**
 * Row model for the backup directory table: one directory path.
 */
public class BackupDirPathModel {
	/**
	 * The path shown in the table cell; editing it goes through setPath.
	 */
	private String path;

	public BackupDirPathModel(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
