package com.norrolix.manager.dialog;

/**
 * A directory holding earlier backups, as a row of the backup directory table.
 */
public class BackupDir {
	/**
	 * The path shown in the table row; it can be replaced through setDir.
	 */
	private String dir;

	public BackupDir(String dir) {
		this.dir = dir;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}
}
