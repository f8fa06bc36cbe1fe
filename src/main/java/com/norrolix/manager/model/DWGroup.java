/*
 * Holds a group's settings and run state: a description, a routine request wait interval and an
 * urgent request wait interval, a flag for whether the configuration has taken effect, and a
 * status. A new group starts with both intervals at DEF_ITV (0), the flag false and the status
 * STATUS_STOP. The setters do not check values, so status can hold numbers other than 0 and 1.
 */
package com.norrolix.manager.model;

public class DWGroup extends DatabaseObject {
	private String desc;
	
	/**
	 * 常规定时间隔
	 */
	public static final int DEF_ITV = 0;
	/**
	 * 常规请求等待间隔
	 */
	private int nasfoInterval = DEF_ITV;
	/**
	 * 紧急请求等待间隔
	 */
	private int asfoInterval = DEF_ITV;
	/**
	 * 配置是否生效；
	 */
	private boolean cfgApplied = false;
	
	/**
	 * 运行状态
	 */
	public static final int STATUS_STOP = 0;
	/**
	 * Values for status: 0 means stopped and 1 means started.
	 */
	public static final int STATUS_START = 1;
	private int status = STATUS_STOP;
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public int getNasfoInterval() {
		return nasfoInterval;
	}
	
	public void setNasfoInterval(int nasfoInterval) {
		this.nasfoInterval = nasfoInterval;
	}
	
	public int getAsfoInterval() {
		return asfoInterval;
	}
	
	public void setAsfoInterval(int asfoInterval) {
		this.asfoInterval = asfoInterval;
	}
	
	public boolean isCfgApplied() {
		return cfgApplied;
	}

	public void setCfgApplied(boolean cfgApplied) {
		this.cfgApplied = cfgApplied;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
