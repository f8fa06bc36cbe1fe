/*
 * Describes one backup piece of a set by its ordinal, file name and length, as a plain
 * serializable bean with no logic.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class BackupsetBKP implements Serializable {
	private int bkpNth;

	/**
	 * Comment: 备份集名
	 */
	private String fileName;

	/**
	 * Comment: 备份集长度
	 */
	private long bkpLen;

	/**
	 * Leaves bkpNth and bkpLen at 0 and fileName null until set.
	 */
	public BackupsetBKP() {

	}

	public int getBkpNth() {
		return this.bkpNth;
	}

	public void setBkpNth(final int bkpNth) {
		this.bkpNth = bkpNth;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public long getBkpLen() {
		return this.bkpLen;
	}

	public void setBkpLen(final long bkpLen) {
		this.bkpLen = bkpLen;
	}
}
