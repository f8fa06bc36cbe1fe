/*
 * Collects the options for one restore run as a serializable bean. It covers the backup to read
 * (by name or by path) with its password and cipher, and the backup, archive and data file lists.
 * It also holds trace settings, the device type and parameters, a tablespace or schema-and-table
 * target, and a stop point by time or LSN. Index and constraint handling and a task thread text
 * complete it. Nothing is validated here, and several fields have the defaults noted below.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.util.List;

public class Restore2 implements Serializable {
	/**
	 * Scope values for range. 0x1 and 0x2 occupy different bits, so both stay distinguishable even
	 * when combined as 0x3.
	 */
	public static final int RESTORE_STRUCT = 0x1;
	public static final int RESTORE_DATA = 0x2;

	/**
	 * Defaults to RESTORE_DATA (0x2) until setRange is called.
	 */
	private int range = RESTORE_DATA;
	private String bakName;
	private String bakPath;
	/**
	 * Starts false. Both bakName and bakPath are stored whatever this flag says; this class does
	 * not choose between them.
	 */
	private boolean useName = false;
	/**
	 * 备份文件密码
	 */
	private String password;
	/**
	 * 加密算法名字
	 */
	private String cipherName;
	/**
	 * The three lists start as null rather than empty until their setters run, and the getters
	 * return the stored reference itself.
	 */
	private List<RestoreFile> bakDirList;
	private List<RestoreFile> archDirList;
	private List<TableSpaceFile> datafileList;
	private String traceFile;
	/**
	 * 日志级别
	 */
	private int traceLevel;
	/**
	 * 设备类型
	 */
	private int deviceType = 0;
	/**
	 * Parameters that go with deviceType, which starts at 0. traceLevel and restoreType also start
	 * at 0 by Java default.
	 */
	private String deviceParms;

	/**
	 * 表空间名
	 */
	private String tsName;
	/**
	 * （增量）映射文件
	 */
	private String mappedFile;
	
	private boolean notParallel;
	
	/**
	 * Both stop points are stored as unparsed strings and are null by default. Nothing here checks
	 * that only one of them is set.
	 */
	private String untilTime;
	
	private String untilLsn;
	
	/**
	 * tabName and schName start as empty strings rather than null, unlike the other string fields,
	 * so a fresh object reports no table or schema without a null check.
	 */
	private String tabName = "";
	
	private String schName = "";
	/**
	 * 恢复类型
	 */
	private int restoreType;
	
	/**
	 * INDEX_WITH is 1 and INDEX_WITHOUT is 3, while indexType starts at 0. A fresh object
	 * therefore matches neither constant until setIndexType is called.
	 */
	public static final int INDEX_WITH = 1;
	public static final int INDEX_WITHOUT = 3;
	private int indexType = 0;
	
	/**
	 * 约束恢复
	 */
	private boolean withConstraint = false;

	private String taskThreadText;
	
	public String getBakName() {
		return bakName;
	}

	public void setBakName(String bakName) {
		this.bakName = bakName;
	}

	public String getBakPath() {
		return bakPath;
	}

	public void setBakPath(String bakPath) {
		this.bakPath = bakPath;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCipherName() {
		return cipherName;
	}

	public void setCipherName(String cipherName) {
		this.cipherName = cipherName;
	}

	public List<RestoreFile> getBakDirList() {
		return bakDirList;
	}

	public void setBakDirList(List<RestoreFile> bakDirList) {
		this.bakDirList = bakDirList;
	}

	public List<RestoreFile> getArchDirList() {
		return archDirList;
	}

	public void setArchDirList(List<RestoreFile> archDirList) {
		this.archDirList = archDirList;
	}

	public List<TableSpaceFile> getDatafileList() {
		return datafileList;
	}

	public void setDatafileList(List<TableSpaceFile> datafileList) {
		this.datafileList = datafileList;
	}

	public String getTraceFile() {
		return traceFile;
	}

	public void setTraceFile(String traceFile) {
		this.traceFile = traceFile;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParms() {
		return deviceParms;
	}

	public void setDeviceParms(String deviceParms) {
		this.deviceParms = deviceParms;
	}

	public String getMappedFile() {
		return mappedFile;
	}

	public void setMappedFile(String mappedFile) {
		this.mappedFile = mappedFile;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public boolean isNotParallel() {
		return notParallel;
	}

	public void setNotParallel(boolean notParallel) {
		this.notParallel = notParallel;
	}

	public String getUntilTime() {
		return untilTime;
	}

	public void setUntilTime(String untilTime) {
		this.untilTime = untilTime;
	}

	public String getUntilLsn() {
		return untilLsn;
	}

	public void setUntilLsn(String untilLsn) {
		this.untilLsn = untilLsn;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public int getRestoreType() {
		return restoreType;
	}

	public void setRestoreType(int restoreType) {
		this.restoreType = restoreType;
	}

	public boolean isWithConstraint() {
		return withConstraint;
	}

	public void setWithConstraint(boolean withConstraint) {
		this.withConstraint = withConstraint;
	}

	public void setUseName(boolean useName) {
		this.useName = useName;
	}

	public boolean isUseName() {
		return useName;
	}

	public void setTaskThreadText(String taskThreadText) {
		this.taskThreadText = taskThreadText;
	}

	public String getTaskThreadText() {
		return taskThreadText;
	}

	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}

	public int getIndexType() {
		return indexType;
	}

	/**
	 * Accepts any int; no check limits it to RESTORE_STRUCT, RESTORE_DATA or their combination.
	 */
	public void setRange(int range) {
		this.range = range;
	}

	public int getRange() {
		return range;
	}

	/**
	 * Declared after the accessors; no member of this class reads them.
	 */
	public static final int UNTIL_TIME = 1;
	public static final int UNTIL_LSN = 2;
}
