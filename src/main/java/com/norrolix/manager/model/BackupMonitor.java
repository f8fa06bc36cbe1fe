/*
 * Serializable progress snapshot holding a path, start time, remaining-time text, a percentage,
 * and total, read and written sizes. It also holds average, minimum, maximum and current read and
 * write rates as BigDecimal. toString renders only the percentage and the remaining time.
 */
package com.norrolix.manager.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BackupMonitor implements Serializable {
    private String path;
    private Date startTime;
    /**
     * Kept as text rather than a number, so toString prints it exactly as stored.
     */
    private String remaining;
    /**
     * The sizes are longs that default to 0, while the BigDecimal fields stay null until set.
     */
    private long totalSize;
    /**
     * toString places a percent sign right after this value, so it is shown on a 0 to 100 scale
     * rather than as a fraction.
     */
    private BigDecimal pcnt;
    private long readSize;
    private long writeSize;
    private BigDecimal avgRead;
    private BigDecimal minRead;
    private BigDecimal maxRead;
    private BigDecimal curRead;
    private BigDecimal avgWrite;
    private BigDecimal minWrite;
    private BigDecimal maxWrite;
    private BigDecimal curWrite;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getRemaining() {
        return remaining;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public BigDecimal getPcnt() {
        return pcnt;
    }

    public void setPcnt(BigDecimal pcnt) {
        this.pcnt = pcnt;
    }

    public long getReadSize() {
        return readSize;
    }

    public void setReadSize(long readSize) {
        this.readSize = readSize;
    }

    public long getWriteSize() {
        return writeSize;
    }

    public void setWriteSize(long writeSize) {
        this.writeSize = writeSize;
    }

    public BigDecimal getAvgRead() {
        return avgRead;
    }

    public void setAvgRead(BigDecimal avgRead) {
        this.avgRead = avgRead;
    }

    public BigDecimal getMinRead() {
        return minRead;
    }

    public void setMinRead(BigDecimal minRead) {
        this.minRead = minRead;
    }

    public BigDecimal getMaxRead() {
        return maxRead;
    }

    public void setMaxRead(BigDecimal maxRead) {
        this.maxRead = maxRead;
    }

    public BigDecimal getCurRead() {
        return curRead;
    }

    public void setCurRead(BigDecimal curRead) {
        this.curRead = curRead;
    }

    public BigDecimal getAvgWrite() {
        return avgWrite;
    }

    public void setAvgWrite(BigDecimal avgWrite) {
        this.avgWrite = avgWrite;
    }

    public BigDecimal getMinWrite() {
        return minWrite;
    }

    public void setMinWrite(BigDecimal minWrite) {
        this.minWrite = minWrite;
    }

    public BigDecimal getMaxWrite() {
        return maxWrite;
    }

    public void setMaxWrite(BigDecimal maxWrite) {
        this.maxWrite = maxWrite;
    }

    public BigDecimal getCurWrite() {
        return curWrite;
    }

    public void setCurWrite(BigDecimal curWrite) {
        this.curWrite = curWrite;
    }

    /**
     * Builds 完成: <pcnt>%, 剩余时间: <remaining>. For pcnt 42.5 and remaining 00:10 this gives 完成:
     * 42.5%, 剩余时间: 00:10, and a null field prints as the text null because StringBuilder.append
     * writes null that way.
     */
    @Override
    public String toString() {
        return new StringBuilder("完成: ").append(pcnt).append("%, 剩余时间: ")
                .append(remaining).toString();
    }
}
