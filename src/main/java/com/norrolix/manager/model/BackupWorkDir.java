/*
 * Holds one backup directory entry: its path, a description, a device code and a default flag.
 * Backups keeps a list of these and rewrites the path of the default entry when its directory is
 * reset.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class BackupWorkDir implements Serializable {

	private String bakDir = "";
	private String desc = "";
	/**
	 * Starts at 1, so a new entry without a device set reports the disk label from
	 * getDeviceTypeName.
	 */
	private int deviceType = 1;
	private boolean defaultDir = false;

	public BackupWorkDir(String bakDir) {
		this.bakDir = bakDir;
	}

	public BackupWorkDir() {
	}

	/**
	 * Overwrites all four fields of this existing object from newDir, so any holder of this
	 * reference sees the new values; a null newDir throws NullPointerException.
	 */
	public void reset(BackupWorkDir newDir) {
		this.bakDir = newDir.getBakDir();
		this.defaultDir = newDir.isDefaultDir();
		this.desc = newDir.getDesc();
		this.deviceType = newDir.getDeviceType();
	}

	public void setBakDir(String bakDir) {
		this.bakDir = bakDir;
	}

	public String getBakDir() {
		return bakDir;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * Maps code 1 to the disk label and code 2 to the tape label; any other code returns null, not
	 * an empty string.
	 */
	public String getDeviceTypeName() {
		String name = null;
		switch (deviceType) {
		case 1:
			name = "磁盘";
			break;
		case 2:
			name = "磁带";
			break;
		}
		return name;
	}

	public void setDefaultDir(boolean defaultDir) {
		this.defaultDir = defaultDir;
	}

	public boolean isDefaultDir() {
		return defaultDir;
	}
}
