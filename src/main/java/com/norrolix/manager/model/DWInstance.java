/*
 * Holds one instance's standing within its group: the group name, a system mode from the SYS_MODE_
 * strings, an archive type from the ARCH_TYPE_ strings, an archive timeout, a run status and three
 * log sequence numbers. The setters take any string and check nothing against the constants. The
 * LSN fields are longs and start at 0 until they are set.
 */
package com.norrolix.manager.model;

public class DWInstance extends DatabaseObject {
	/**
	 * 实例所属组的组名称
	 */
	private String groupName;

	/**
	 * The accepted sysMode strings, compared as plain text; these are the same three values that
	 * Database declares for its system mode.
	 */
	public static final String SYS_MODE_PRIMARY = "PRIMARY";
	public static final String SYS_MODE_STANDBY = "STANDBY";
	public static final String SYS_MODE_NORMAL = "NORMAL";
	private String sysMode;

	/**
	 * Values for archType, naming realtime, synchronous and asynchronous archiving.
	 */
	public static final String ARCH_TYPE_REALTIME = "REALTIME";
	public static final String ARCH_TYPE_SYNC = "SYNC";
	public static final String ARCH_TYPE_ASYNC = "ASYNC";

	/**
	 * 归档方式
	 */
	private String archType;
	/**
	 * 归档超时时间
	 */
	private String archTimer;

	/**
	 * 运行状态
	 */
	private String status;

	/**
	 * 最后封锁日志 LSN
	 */
	private long flsn;

	/**
	 * 最后一次 Checkpoint 位置
	 */
	private long clsn;


	/**
	 * 最后接收日志 LSN
	 */
	private long slsn;

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getSysMode() {
		return sysMode;
	}

	public void setSysMode(String sysMode) {
		this.sysMode = sysMode;
	}

	public String getArchType() {
		return archType;
	}

	public void setArchType(String archType) {
		this.archType = archType;
	}

	public String getArchTimer() {
		return archTimer;
	}

	public void setArchTimer(String archTimer) {
		this.archTimer = archTimer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getFlsn() {
		return flsn;
	}

	public void setFlsn(long flsn) {
		this.flsn = flsn;
	}

	public long getClsn() {
		return clsn;
	}

	public void setClsn(long clsn) {
		this.clsn = clsn;
	}

	public long getSlsn() {
		return slsn;
	}

	public void setSlsn(long slsn) {
		this.slsn = slsn;
	}

}
