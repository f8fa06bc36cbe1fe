/*
 * Describes one data file recorded in a backup set: its tablespace id, name and state, file id,
 * name, mirror path and length, its growth settings, and the backup piece numbers and offsets
 * where its data starts and ends. The state constants give codes 0 to 3, but nothing here checks
 * that tsState holds one of them.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class BackupsetDBF implements Serializable {
	/**
	 * 数据文件在线状态
	 */
	public static final int FIL_TS_STATE_ONLINE = 0;
	/**
	 * 数据文件离线状态
	 */
	public static final int FIL_TS_STATE_OFFLINE = 1;
	/**
	 * 数据文件损坏状态
	 */
	public static final int FIL_TS_STATE_CORRUPT = 2;
	/**
	 * Unlike the three codes above it carries no description here; it takes the next value, 3.
	 */
	public static final int FIL_TS_STATE_RES_OFFLINE = 3;
	/**
	 * Position of the entry as a plain int, stored without checks like every other field.
	 */
	private int fileSeq;

	/**
	 * Comment: 表空间标识
	 */
	private int tsId;

	/**
	 * Comment: 数据文件标识
	 */
	private int fileId;

	/**
	 * Comment: 表空间状态
	 */
	private int tsState;

	/**
	 * Comment: 表空间名
	 */
	private String tsName;

	/**
	 * Comment: 数据文件名
	 */
	private String fileName;

	/**
	 * Comment: 镜像路径
	 */
	private String mirrorPath;

	/**
	 * Comment: 数据文件长度
	 */
	private long fileLen;

	/**
	 * Comment: 数据文件最大限制大小
	 */
	private int maxLimitSize;

	/**
	 * Comment: 数据文件自动扩展标识
	 */
	private boolean autoExtend;

	/**
	 * Comment: 数据文件每次扩展长度
	 */
	private int nextSize;

	/**
	 * Comment: 开始备份集序列号
	 */
	private int startBkpSeq;

	/**
	 * Comment: 开始备份集偏移量
	 */
	private int startBkpOff;

	/**
	 * Comment: 结束备份集序列号
	 */
	private int endBkpSeq;

	/**
	 * Comment: 结束备份集偏移量
	 */
	private int endBkpOff;

	/**
	 * Leaves every number at 0, autoExtend false and the strings null until the setters fill them.
	 */
	public BackupsetDBF() {

	}

	public int getFileSeq() {
		return this.fileSeq;
	}

	public void setFileSeq(final int fileSeq) {
		this.fileSeq = fileSeq;
	}

	public int getTsId() {
		return this.tsId;
	}

	public void setTsId(final int tsId) {
		this.tsId = tsId;
	}

	public int getFileId() {
		return this.fileId;
	}

	public void setFileId(final int fileId) {
		this.fileId = fileId;
	}

	public int getTsState() {
		return this.tsState;
	}

	public void setTsState(final int tsState) {
		this.tsState = tsState;
	}

	public String getTsName() {
		return this.tsName;
	}

	public void setTsName(final String tsName) {
		this.tsName = tsName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getMirrorPath() {
		return this.mirrorPath;
	}

	public void setMirrorPath(final String mirrorPath) {
		this.mirrorPath = mirrorPath;
	}

	public long getFileLen() {
		return this.fileLen;
	}

	public void setFileLen(final long fileLen) {
		this.fileLen = fileLen;
	}

	/**
	 * The size limit and the growth step are int while fileLen is long, so the length can hold
	 * values beyond what these two fields can.
	 */
	public int getMaxLimitSize() {
		return this.maxLimitSize;
	}

	public void setMaxLimitSize(final int maxLimitSize) {
		this.maxLimitSize = maxLimitSize;
	}

	/**
	 * nextSize and maxLimitSize are stored whether or not autoExtend is set; nothing here ties
	 * them together.
	 */
	public boolean isAutoExtend() {
		return this.autoExtend;
	}

	public void setAutoExtend(final boolean autoExtend) {
		this.autoExtend = autoExtend;
	}

	public int getNextSize() {
		return this.nextSize;
	}

	public void setNextSize(final int nextSize) {
		this.nextSize = nextSize;
	}

	public int getStartBkpSeq() {
		return this.startBkpSeq;
	}

	public void setStartBkpSeq(final int startBkpSeq) {
		this.startBkpSeq = startBkpSeq;
	}

	/**
	 * Offsets here are int, unlike the long offsets in BackupsetArch, so a value past
	 * Integer.MAX_VALUE cannot be stored.
	 */
	public int getStartBkpOff() {
		return this.startBkpOff;
	}

	public void setStartBkpOff(final int startBkpOff) {
		this.startBkpOff = startBkpOff;
	}

	public int getEndBkpSeq() {
		return this.endBkpSeq;
	}

	public void setEndBkpSeq(final int endBkpSeq) {
		this.endBkpSeq = endBkpSeq;
	}

	public int getEndBkpOff() {
		return this.endBkpOff;
	}

	public void setEndBkpOff(final int endBkpOff) {
		this.endBkpOff = endBkpOff;
	}

}
