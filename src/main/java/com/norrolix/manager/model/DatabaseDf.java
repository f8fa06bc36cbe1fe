/*
 * Describes one data file of a tablespace: its location, mirror path, status codes, sizes, page
 * counts, I/O counts and growth settings. The two usage methods give percentages from totalSize,
 * freeSize and maxSize. When auto-extend is off, usage is measured against the space already
 * allocated; when it is on, usage is measured against the maximum size.
 */
package com.norrolix.manager.model;

public class DatabaseDf extends DatabaseObject {
	private static final long serialVersionUID = 6333405763465499164L;
	private String groupId;	//绑定的表空间id
	private String path;
	/**
	 * This field hides any name in the base class; getName and setName below read and write this
	 * field.
	 */
	private String name;
	/**
	 * Status codes: 1 marks a dead file and 0 a normal one.
	 */
	private int status; // 1 死文件 0 正常
	private int rwStatus; //读写状态，0:read/write 1:offline 2:readonly 3:changing
	private long modifyTrx;
	private long totalSize;
	private long freeSize;
	private long freePageNo;
	private long pagesRead; //页个数
	private long pagesWrite; //页个数
	private int pageSize;
	private int readRequest; //读次数
	private int writeRequest; //写次数
	private int maxSize;
	/**
	 * Checked only for 0 in getUsedPercent; any other value counts as auto-extend on.
	 */
	private int autoExtend; //0:AUTOEXTEND OFF; 1：AUTOEXTEND ON
	private int nextSize;
	private String mirrorPath;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getRwStatus() {
		return rwStatus;
	}
	public void setRwStatus(int rwStatus) {
		this.rwStatus = rwStatus;
	}
	public long getModifyTrx() {
		return modifyTrx;
	}
	public void setModifyTrx(long modifyTrx) {
		this.modifyTrx = modifyTrx;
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
	public long getFreePageNo() {
		return freePageNo;
	}
	public void setFreePageNo(long freePageNo) {
		this.freePageNo = freePageNo;
	}
	public long getPagesRead() {
		return pagesRead;
	}
	public void setPagesRead(long pagesRead) {
		this.pagesRead = pagesRead;
	}
	public long getPagesWrite() {
		return pagesWrite;
	}
	public void setPagesWrite(long pagesWrite) {
		this.pagesWrite = pagesWrite;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getReadRequest() {
		return readRequest;
	}
	public void setReadRequest(int readRequest) {
		this.readRequest = readRequest;
	}
	public int getWriteRequest() {
		return writeRequest;
	}
	public void setWriteRequest(int writeRequest) {
		this.writeRequest = writeRequest;
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public int getAutoExtend() {
		return autoExtend;
	}
	public void setAutoExtend(int autoExtend) {
		this.autoExtend = autoExtend;
	}
	public int getNextSize() {
		return nextSize;
	}
	public void setNextSize(int nextSize) {
		this.nextSize = nextSize;
	}
	public String getMirrorPath() {
		return mirrorPath;
	}
	public void setMirrorPath(String mirrorPath) {
		this.mirrorPath = mirrorPath;
	}
	
	/**
	 * 使用率
	 */
	public double getUsedPercent() {
		if(autoExtend == 0)
			return getUsedPercentAlloced();
		// maxSize is multiplied by 1024 as a long before the division, so large values do not
		// overflow int. Example: totalSize 2048, freeSize 512 and maxSize 4 give 100 * 1536 / 4096
		// = 37.5. A maxSize of 0 divides by 0.0, which yields Infinity or NaN and does not throw.
		return 100 * (totalSize - freeSize) / Double.valueOf(maxSize * 1024l );
	}
	
	/**
	 * 已分配使用率
	 */
	public double getUsedPercentAlloced() {
		// Example: totalSize 1000 and freeSize 250 give 75.0. When totalSize is 0 the double
		// division gives NaN or Infinity rather than an exception.
		return 100 * (totalSize - freeSize) / Double.valueOf(totalSize);
	}

}
