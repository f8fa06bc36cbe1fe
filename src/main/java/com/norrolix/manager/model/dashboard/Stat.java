/*
 * Holds one snapshot of database statistics as fourteen long counters and four int rates, each a
 * private field with a plain getter and setter and no derived values. It implements Serializable
 * so a filled instance can be passed whole between layers. Nothing checks ranges or links between
 * fields, so any consistency comes from the code that fills it.
 */
package com.norrolix.manager.model.dashboard;

import java.io.Serializable;

/**
 * 数据库性能明细
 */
public class Stat implements Serializable {
    /**
     * Fixed serial version; changing it makes streams written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 512625341643584981L;
    // 数据库会话ID
    private long dbSessionId;
    // 总会话数
    private long sessTotal;
    // 活跃会话数
    private long sessActive;
    // 总事务次数
    private long trxTotal;
    // 已提交事务次数
    private long trxCommit;
    // 已回滚事务次数
    private long trxRollback;
    // 插入SQL次数
    private long sqlIns;
    // 删除SQL次数
    private long sqlDel;
    // 更新SQL次数
    private long sqlUpd;
    // 查询SQL次数
    private long sqlSel;
    // 读取磁盘文件次数
    private long fi;
    // 写入磁盘文件次数
    private long fo;
    // 网络接收次数
    private long ni;
    // 网络发送次数
    private long no;
    // 当前实例CPU资源使用量占比
    private int cpuDbUseRate;
    // CPU总使用率
    private int cpuTotalUseRate;
    // 当前实例占用内存占比
    private int memDbUseRate;
    // 空闲内存占比
    private int memIdleRate;

    /**
     * Unset long fields read as 0, so a missing value and a real zero look the same to callers.
     */
    public long getDbSessionId() {
        return dbSessionId;
    }

    public void setDbSessionId(long dbSessionId) {
        this.dbSessionId = dbSessionId;
    }

    public long getSessTotal() {
        return sessTotal;
    }

    public void setSessTotal(long sessTotal) {
        this.sessTotal = sessTotal;
    }

    public long getSessActive() {
        return sessActive;
    }

    public void setSessActive(long sessActive) {
        this.sessActive = sessActive;
    }

    public long getTrxTotal() {
        return trxTotal;
    }

    /**
     * Stored as given; nothing checks it against trxCommit plus trxRollback, so a total of 10 with
     * 6 commits and 3 rollbacks is kept as is.
     */
    public void setTrxTotal(long trxTotal) {
        this.trxTotal = trxTotal;
    }

    public long getTrxCommit() {
        return trxCommit;
    }

    public void setTrxCommit(long trxCommit) {
        this.trxCommit = trxCommit;
    }

    public long getTrxRollback() {
        return trxRollback;
    }

    public void setTrxRollback(long trxRollback) {
        this.trxRollback = trxRollback;
    }

    public long getSqlIns() {
        return sqlIns;
    }

    public void setSqlIns(long sqlIns) {
        this.sqlIns = sqlIns;
    }

    public long getSqlDel() {
        return sqlDel;
    }

    public void setSqlDel(long sqlDel) {
        this.sqlDel = sqlDel;
    }

    public long getSqlUpd() {
        return sqlUpd;
    }

    public void setSqlUpd(long sqlUpd) {
        this.sqlUpd = sqlUpd;
    }

    public long getSqlSel() {
        return sqlSel;
    }

    public void setSqlSel(long sqlSel) {
        this.sqlSel = sqlSel;
    }

    public long getFi() {
        return fi;
    }

    public void setFi(long fi) {
        this.fi = fi;
    }

    public long getFo() {
        return fo;
    }

    public void setFo(long fo) {
        this.fo = fo;
    }

    public long getNi() {
        return ni;
    }

    public void setNi(long ni) {
        this.ni = ni;
    }

    public long getNo() {
        return no;
    }

    public void setNo(long no) {
        this.no = no;
    }

    /**
     * The rate fields are int, so they carry whole numbers only; a value such as 37.5 has to be
     * rounded or cut before setCpuDbUseRate.
     */
    public int getCpuDbUseRate() {
        return cpuDbUseRate;
    }

    /**
     * No bounds check: negative values or values over 100 are stored unchanged.
     */
    public void setCpuDbUseRate(int cpuDbUseRate) {
        this.cpuDbUseRate = cpuDbUseRate;
    }

    public int getCpuTotalUseRate() {
        return cpuTotalUseRate;
    }

    public void setCpuTotalUseRate(int cpuTotalUseRate) {
        this.cpuTotalUseRate = cpuTotalUseRate;
    }

    public int getMemDbUseRate() {
        return memDbUseRate;
    }

    public void setMemDbUseRate(int memDbUseRate) {
        this.memDbUseRate = memDbUseRate;
    }

    public int getMemIdleRate() {
        return memIdleRate;
    }

    public void setMemIdleRate(int memIdleRate) {
        this.memIdleRate = memIdleRate;
    }
}
