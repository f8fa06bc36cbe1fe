package com.norrolix.manager.model;

/**
 * The tape (SBT) backup settings: device type, library path and whether it runs in parallel (1) or not (0).
 */
public class BackupSbtConfig {
	private String deviceType;
	private String path;
	/**
	 * An int, 1 or 0, not a boolean; other values are not rejected.
	 */
	private int parallel;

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

	public int getParallel() {
		return parallel;
	}

	public void setParallel(int parallel) {
		this.parallel = parallel;
	}
}
