package com.norrolix.manager.dialog.backup_config;

/**
 * Row model for the channel table: channel number, device type, format, destination, maximum piece size and read and write speed limits (0 for none), and whether the channel is to be cleared. The no-arg constructor gives empty strings and zeros.
 */
public class BackupChannelModel {
	private int id;
	private String deviceType = "";
	private String format = "";
	private String destination = "";
	/**
	 * Like the speed limits it starts at 0 with the no-arg constructor.
	 */
	private int maxPieceSize;
	private int readSpeed;
	private int writeSpeed;
	/**
	 * False unless set, so a new row does not ask for the channel to be cleared.
	 */
	private boolean clear;

	public BackupChannelModel() {
	}

	/**
	 * The strings are stored as passed; a null here is not replaced by an empty string, unlike the
	 * no-arg defaults.
	 */
	public BackupChannelModel(int id, String deviceType, String format, String destination, int maxPieceSize,
			int readSpeed, int writeSpeed, boolean clear) {
		this.id = id;
		this.deviceType = deviceType;
		this.format = format;
		this.destination = destination;
		this.maxPieceSize = maxPieceSize;
		this.readSpeed = readSpeed;
		this.writeSpeed = writeSpeed;
		this.clear = clear;
	}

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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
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

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}
}
