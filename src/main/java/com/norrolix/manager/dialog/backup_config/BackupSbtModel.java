/*
 * Holds one row of BackupSbtTableViewer: device type and path as text, plus parallel and clear
 * flags shown as check buttons in columns 2 and 3.
 */
package com.norrolix.manager.dialog.backup_config;

public class BackupSbtModel {

	private String deviceType;
	private String path;
	private boolean parallel;
	private boolean clear;

	/**
	 * Starts both strings empty and both flags false, giving a blank row.
	 */
	public BackupSbtModel() {
		this.deviceType = "";
		this.path = "";
	}

	public BackupSbtModel(String deviceType, String path, boolean parallel, boolean clear) {
		super();
		this.deviceType = deviceType;
		this.path = path;
		this.parallel = parallel;
		this.clear = clear;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}

}
