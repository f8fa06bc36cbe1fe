/*
 * Holds the catalogue entry for one archive file in a backup set: its name and length, the LSN
 * range it covers, its create and close times as text, and the piece numbers and offsets where its
 * data starts and ends inside the backup. Each value is only stored and returned, with no check or
 * conversion.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class BackupsetArch implements Serializable {
	private int fileSeq;

	/**
	 * Comment: 归档名
	 */
	private String fileName;

	/**
	 * Comment: 归档长度
	 */
	private long fileLen;

	/**
	 * Comment: 起始LSN
	 */
	private long beginLSN;

	/**
	 * Comment: 起始Seqno
	 */
	private long beginSeqno;

	/**
	 * Comment: 起始RpagOff
	 */
	private long beginRpagOff;

	/**
	 * Comment: 终止LSN
	 */
	private long endLSN;

	/**
	 * Comment: 归档产生时间
	 */
	private String createTime;

	/**
	 * Comment: 归档关闭时间
	 */
	private String closeTime;

	/**
	 * Comment: 起始备份集序列号
	 */
	private int startBkpSeq;

	/**
	 * Comment: 起始备份集偏移
	 */
	private long startBkpOff;

	/**
	 * Comment: 终止备份集序列号
	 */
	private int endBkpSeq;

	/**
	 * Comment: 终止备份集偏移
	 */
	private long endBkpOff;

	/**
	 * Comment: DSC环境完整、唯一的归档实例序列号
	 */
	private int dscSeqno;

	/**
	 * Leaves every number at 0 and every string null; callers fill the entry through the setters.
	 */
	public BackupsetArch() {

	}

	public int getFileSeq() {
		return this.fileSeq;
	}

	public void setFileSeq(final int fileSeq) {
		this.fileSeq = fileSeq;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public long getFileLen() {
		return this.fileLen;
	}

	public void setFileLen(final long fileLen) {
		this.fileLen = fileLen;
	}

	public long getBeginLSN() {
		return this.beginLSN;
	}

	public void setBeginLSN(final long beginLSN) {
		this.beginLSN = beginLSN;
	}

	public long getBeginSeqno() {
		return this.beginSeqno;
	}

	public void setBeginSeqno(final long beginSeqno) {
		this.beginSeqno = beginSeqno;
	}

	public long getBeginRpagOff() {
		return this.beginRpagOff;
	}

	public void setBeginRpagOff(final long beginRpagOff) {
		this.beginRpagOff = beginRpagOff;
	}

	public long getEndLSN() {
		return this.endLSN;
	}

	public void setEndLSN(final long endLSN) {
		this.endLSN = endLSN;
	}

	/**
	 * Create and close times are kept as strings exactly as given; nothing here parses them or
	 * checks that close comes after create.
	 */
	public String getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(final String createTime) {
		this.createTime = createTime;
	}

	public String getCloseTime() {
		return this.closeTime;
	}

	public void setCloseTime(final String closeTime) {
		this.closeTime = closeTime;
	}

	/**
	 * Piece numbers are int while offsets are long, so an offset here can go past the int range;
	 * BackupsetDBF stores its offsets as int instead.
	 */
	public int getStartBkpSeq() {
		return this.startBkpSeq;
	}

	public void setStartBkpSeq(final int startBkpSeq) {
		this.startBkpSeq = startBkpSeq;
	}

	public long getStartBkpOff() {
		return this.startBkpOff;
	}

	public void setStartBkpOff(final long startBkpOff) {
		this.startBkpOff = startBkpOff;
	}

	public int getEndBkpSeq() {
		return this.endBkpSeq;
	}

	public void setEndBkpSeq(final int endBkpSeq) {
		this.endBkpSeq = endBkpSeq;
	}

	public long getEndBkpOff() {
		return this.endBkpOff;
	}

	public void setEndBkpOff(final long endBkpOff) {
		this.endBkpOff = endBkpOff;
	}

	/**
	 * Kept as an int with no range check; it is the only instance-level identifier in this entry.
	 */
	public int getDscSeqno() {
		return this.dscSeqno;
	}

	public void setDscSeqno(final int dscSeqno) {
		this.dscSeqno = dscSeqno;
	}

}
