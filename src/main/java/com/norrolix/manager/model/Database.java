/*
 * Holds the properties of a connected database: server and database versions, host, instance name,
 * state and mode, archive mode, storage sizes, charset, case sensitivity, checkpoint settings and
 * time zone. The SYS_MODE_ and SYS_STATUS_ constants are the strings that instanceMode and
 * instanceStatus are compared with, and SESSION_KEY is the key under which the object is kept in a
 * session. The default path is held in a CryptFieldModel rather than a plain String, and is read
 * and written through its setter and getter. getFullName gives the quoted form of the name and is
 * kept out of Jackson output.
 */
package com.norrolix.manager.model;

import com.norrolix.common.util.CryptFieldModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class Database extends DatabaseObject {

	/**
	 * Key for storing this object as a session attribute.
	 */
	public static final String SESSION_KEY = "DATABASE";

	public static final String SYS_MODE_NORMAL = "NORMAL";
	public static final String SYS_MODE_PRIMARY = "PRIMARY";
	public static final String SYS_MODE_STANDBY = "STANDBY";

	public static final String SYS_STATUS_INSTALL = "INSTALL";
	public static final String SYS_STATUS_STARTUP = "STARTUP";
	public static final String SYS_STATUS_MOUNT = "MOUNT";
	public static final String SYS_STATUS_OPEN = "OPEN";
	public static final String SYS_STATUS_SUSPEND = "SUSPEND";
	public static final String SYS_STATUS_SHUTDOWN = "SHUTDOWN";

	/**
	 * An extra status code kept apart from the SYS_STATUS_ values.
	 */
	public static final String SYS_STATUS_MODE_MN = "MN";

	private String serverVersion;
    private String databaseVersion;
    private String hostName;

    private boolean archiveMode;
    private int pageSize;
    private int extentSize;
    private int charset;
    private boolean isCaseSensitive;
    /**
     * Wrapped in CryptFieldModel and created lazily by setDefaultPath; it stays null until that
     * setter is first called.
     */
    private CryptFieldModel defaultPath;
    private int totalSize;
    private String lastCheckPointTime;
    private String instanceName;
    private String instanceStartTime;
    private String instanceStatus;
    private String instanceMode;
    /**
     * Starts at 5 until the value is read from the server.
     */
    private int checkPointRate = 5;
    private boolean lengthInChar = false;

    private boolean enableBrcfg = false;

	/**
	 * Offset in minutes, so the default of 480 equals eight hours.
	 */
	private int timeZone = 480; // 分钟
	/**
	 * -1 means no charset sequence number has been set.
	 */
	private int seqno = -1; //CHARSET对应

	@Override
	@JsonIgnore
	public String getFullName() {
		return new StringBuilder()
		.append("\"")
		.append(processDoubleQuoteOfName(name))
		.append("\"")
		.toString();
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
	public String getDatabaseVersion() {
		return databaseVersion;
	}
	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}
	public boolean isArchiveMode() {
		return archiveMode;
	}
	public void setArchiveMode(boolean archiveMode) {
		this.archiveMode = archiveMode;
	}
	public boolean isEnableBrcfg() {
		return enableBrcfg;
	}
	public void setEnableBrcfg(boolean enableBrcfg) {
		this.enableBrcfg = enableBrcfg;
	}
	public int getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getExtentSize() {
		return extentSize;
	}
	public void setExtentSize(int extentSize) {
		this.extentSize = extentSize;
	}
	public int getCharset() {
		return charset;
	}
	public void setCharset(int charset) {
		this.charset = charset;
	}
	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}
	public void setCaseSensitive(boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
	}
	public String getDefaultPath() {
		// Returns "" instead of null if the path was never set.
		return defaultPath == null ? "" : defaultPath.getFieldStr();
	}
	public void setDefaultPath(String defaultPath) {
		// The wrapper is created on first use and reused after that, so later calls only replace
		// its text.
		if (this.defaultPath == null) {
			this.defaultPath = new CryptFieldModel();
		}
		this.defaultPath.setFieldStr(defaultPath);
	}
	public String getLastCheckPointTime() {
		return lastCheckPointTime;
	}
	public void setLastCheckPointTime(String lastCheckPointTime) {
		this.lastCheckPointTime = lastCheckPointTime;
	}

	public String getInstanceStatus() {
		return instanceStatus;
	}
	public void setInstanceStatus(String instanceStatus) {
		this.instanceStatus = instanceStatus;
	}
	public String getInstanceMode() {
		return instanceMode;
	}
	public void setInstanceMode(String instanceMode) {
		this.instanceMode = instanceMode;
	}
	public String getInstanceStartTime() {
		return instanceStartTime;
	}
	public void setInstanceStartTime(String instanceStartTime) {
		this.instanceStartTime = instanceStartTime;
	}
	public int getCheckPointRate() {
		return checkPointRate;
	}
	public void setCheckPointRate(int checkPointRate) {
		this.checkPointRate = checkPointRate;
	}
	public boolean isLengthInChar() {
		return lengthInChar;
	}
	public void setLengthInChar(boolean lengthInChar) {
		this.lengthInChar = lengthInChar;
	}
	public int getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	public int getSeqno() {
		return seqno;
	}
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}
	 
}
