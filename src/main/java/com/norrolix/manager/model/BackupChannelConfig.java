/*
 * Mutable holder for one backup channel's settings, filled and read only through paired getters
 * and setters, with no checks on any value.
 */
package com.norrolix.manager.model;

/**
 * A configured backup channel: its number, device type, destination, format, maximum piece size and read and write speed limits (0 for none).
 */
public class BackupChannelConfig {
	/**
	 * The channel number; like every int field here, it holds 0 on a new object until a setter
	 * runs.
	 */
	private int id;
	private String deviceType;
	private String destination;
	private String format;
	private int maxPieceSize;
	/**
	 * Because int fields start at 0, a read or write limit that is never set reads as no limit.
	 */
	private int readSpeed;
	private int writeSpeed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getMaxPieceSize() {
		return maxPieceSize;
	}

	public void setMaxPieceSize(int maxPieceSize) {
		this.maxPieceSize = maxPieceSize;
	}

	public int getReadSpeed() {
		return readSpeed;
	}

	public void setReadSpeed(int readSpeed) {
		this.readSpeed = readSpeed;
	}

	public int getWriteSpeed() {
		return writeSpeed;
	}

	public void setWriteSpeed(int writeSpeed) {
		this.writeSpeed = writeSpeed;
	}
}
