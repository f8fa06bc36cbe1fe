/*
 * Holds one disk group row: its name, its path and a clear flag; the no-argument constructor
 * starts both strings empty and the flag false.
 */
package com.norrolix.manager.dialog.backup_config;

public class BackupDiskGroupModel {
	private String diskGroup;
	private String path;
	/**
	 * Edited through the check button in column 2 of BackupDiskGroupTableViewer.
	 */
	private boolean clear;

	public BackupDiskGroupModel() {
		this.diskGroup = "";
		this.path = "";
	}

	public BackupDiskGroupModel(String diskGroup, String path, boolean clear) {
		this.diskGroup = diskGroup;
		this.path = path;
		this.clear = clear;
	}

	public String getDiskGroup() {
		return diskGroup;
	}

	public void setDiskGroup(String diskGroup) {
		this.diskGroup = diskGroup;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}

	public boolean isClear() {
		return clear;
	}
}
