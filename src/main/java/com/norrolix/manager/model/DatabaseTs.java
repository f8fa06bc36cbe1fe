package com.norrolix.manager.model;

import java.util.List;

/**
 * A tablespace in the server manager: sizes in KB (maxSize in MB, 0 for unlimited), status 0 online, 1 offline, 2 corrupt, type 1 data, 2 temporary, and its data files.
 */
public class DatabaseTs {
	private String name;
	private int type;
	private int status;
	private int fileNum;
	private long totalSize;
	private long freeSize;
	private long maxSize;
	private List<DatabaseDf> dfList;

	/**
	 * Used space against the maximum size; with no maximum, against the allocated size.
	 */
	public double getUsedPercent() {
		// A maxSize of 0 means unlimited, so there is no ceiling to measure against and the
		// allocated size is used instead.
		if (maxSize == 0) {
			return getUsedPercentAlloced();
		}
		// maxSize is in MB and the sizes are in KB, so it is scaled by 1024. Dividing by a Double
		// keeps the fraction. For example, 3072 KB used with maxSize 4 gives 307200 / 4096.0 =
		// 75.0.
		return 100 * (totalSize - freeSize) / Double.valueOf(maxSize * 1024L);
	}

	/**
	 * Used space against the allocated size; NaN when nothing is allocated.
	 */
	public double getUsedPercentAlloced() {
		// Floating division keeps fractions. For example, total 300 and free 100 give 20000 /
		// 300.0 ≈ 66.67.
		return 100 * (totalSize - freeSize) / Double.valueOf(totalSize);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFileNum() {
		return fileNum;
	}

	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public List<DatabaseDf> getDfList() {
		return dfList;
	}

	public void setDfList(List<DatabaseDf> dfList) {
		this.dfList = dfList;
	}
}
