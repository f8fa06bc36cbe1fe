/*
 * Holds the progress of one cache refresh, as kept by CacheUpdateThread: the start time and
 * duration of the last finished refresh, the start time of the current one, the type being loaded
 * with its index and the total count, and the last error text. The updating thread writes these
 * fields through the setters while a refresh runs. Other threads read them only through clone(),
 * which CacheUpdateThread.getProgress returns, so they get a separate copy that later writes do
 * not change.
 */
package com.norrolix.isql.editor.assistant;

import plsql.DBObjectType;

public class CacheUpdateProgress implements Cloneable{
    /**
     * 缓存数据更新开始时间
     */
    private long lastUpdateTime;

    /**
     * 当前缓存开始更新时间
     */
    private long curUpdateTime;

    /**
     * 上次更新花费时间
     */
    private long lastUsedTime;

    /**
     * 当前更新的类型
     */
    private DBObjectType type;

    /**
     * 需要更新的类型的总个数
     */
    private int typeCount;

    /**
     * 当前更新到的类型索引
     */
    private int typeIndex;

    /**
     * Null until first written; CacheUpdateThread stores a caught exception's message here and
     * sets it to an empty string after each pass that began a refresh.
     */
    private String error;

    /**
     * 获取缓存数据更新开始时间
     * @return 缓存数据更新开始时间
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
    /**
     * 设置/更新缓存数据开始时间
     * @param lastUpdateTime 缓存数据更新开始时间
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
    /**
     * 获取当前缓存开始更新时间
     * @return 当前缓存开始更新时间
     */
    public long getCurUpdateTime() {
        return curUpdateTime;
    }
    /**
     * 设置/更新缓存开始更新时间
     * @param curUpdateTime 缓存开始更新时间
     */
    public void setCurUpdateTime(long curUpdateTime) {
        this.curUpdateTime = curUpdateTime;
    }
    /**
     * 获取上次缓存更新花费时间
     * @return 上次缓存更新花费时间
     */
    public long getLastUsedTime() {
        return lastUsedTime;
    }
    /**
     * 设置/更新上次缓存更新花费时间
     * @param lastUsedTime 上次缓存更新花费时间
     */
    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }
    /**
     * 获取当前更新的类型
     * @return 当前更新的类型
     */
    public DBObjectType getType() {
        return type;
    }
    /**
     * 设置 / 更新当前更新的类型
     * @param type 当前更新的类型
     */
    public void setType(DBObjectType type) {
        this.type = type;
    }
    /**
     * 获取需要更新的类型的总个数
     * @return 需要更新的类型的总个数
     */
    public int getTypeCount() {
        // The count is the size of the type list, while typeIndex is zero-based, so with 12 types
        // the last index reported is 11.
        return typeCount;
    }
    /**
     * 设置 需要更新的类型的总个数
     * @param typeCount 需要更新的类型的总个数
     */
    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }
    /**
     * 获取当前缓存跟新时候更新到的类型的索引
     * @return 当前缓存跟新时候更新到的类型的索引
     */
    public int getTypeIndex() {
        return typeIndex;
    }
    /**
     * 设置 当前缓存跟新时候更新到的类型的索引
     * @param typeIndex 当前缓存跟新时候更新到的类型的索引
     */
    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }
    public String getError() {
        return error;
    }


    public void setError(String error) {
        this.error = error;
    }


    /**
     * Built field by field with a plain constructor rather than super.clone(), so no
     * CloneNotSupportedException has to be handled.
     */
    @Override
    public CacheUpdateProgress clone() {
        // A fresh instance, so the caller's copy keeps its values while the updating thread goes
        // on writing to the original.
        CacheUpdateProgress obj = new CacheUpdateProgress();
        obj.setCurUpdateTime(this.getCurUpdateTime());
        obj.setLastUpdateTime(this.getLastUpdateTime());
        obj.setLastUsedTime(this.getLastUsedTime());
        // Only the DBObjectType reference is copied; both objects point to the same value.
        obj.setType(this.getType());
        obj.setTypeCount(this.getTypeCount());
        obj.setTypeIndex(this.getTypeIndex());
        obj.setError(this.getError());

        return obj;
    }
}
