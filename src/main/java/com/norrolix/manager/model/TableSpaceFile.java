/*
 * Describes one data file of a tablespace: its paths, sizes, extend, keep and reuse modes, and
 * whether it is new. The file path doubles as the object's name, because setFilePath writes both.
 * Each mode is an int chosen from the constant groups declared here. clone builds a detached copy
 * for editing, and it reduces the linked tablespace to a name-only copy.
 */
package com.norrolix.manager.model;

public class TableSpaceFile extends DatabaseObject {
    /**
     * 文件路径
     */
    private String filePath = "";
    /**
     * 服务器数据库目录下的本地相对路径，只读
     */
    private String desFilePath = "";
    /**
     * 客户机数据库目录下的本地相对路径，只读
     */
    private String clientPath = "";
    /**
     * 总大小
     */
    private long totalSize = 32L;
    /**
     * 空闲空间
     */
    private long freeSize = 32L;
    /**
     *  扩展方式 
     */
    public static final int EXTEND_TYPE_DEF = 0;
    /**
     * Extend modes are 0 for the default, 1 for off and 2 for on. Keep and reuse use 0 for off and
     * 1 for on.
     */
    public static final int EXTEND_TYPE_OFF = 1;
    public static final int EXTEND_TYPE_ON = 2;

    public static final int KEEP_TYPE_OFF = 0;
    public static final int KEEP_TYPE_ON = 1;

    public static final int REUSE_TYPE_OFF = 0;
    public static final int REUSE_TYPE_ON = 1;
    /**
     * New files start with the default extend mode and with keep and reuse off.
     */
    private int extendType = EXTEND_TYPE_DEF;
    private int keepType = KEEP_TYPE_OFF;
    private int reuseType = REUSE_TYPE_OFF;
    /**
     * Both extension sizes start at 0 until set.
     */
    private long nextExtSize = 0L;
    private long maxExtSize = 0L;
    /**
     * True for a newly built object, and clone carries the current value across.
     */
    private boolean newFile = true;

    private String mirrorPath = "";

    
    /**
     * 表空间
     */
    private TableSpace tableSpace;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Setting the path also overwrites the inherited name so the two stay equal. Setting the name
     * some other way does not update filePath.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.name = filePath;
    }

    public String getDesFilePath() {
        return desFilePath;
    }

    public void setDesFilePath(String desFilePath) {
        this.desFilePath = desFilePath;
    }

    public String getClientPath() {
        return clientPath;
    }

    public void setClientPath(String clientPath) {
        this.clientPath = clientPath;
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

    public long getNextExtSize() {
        return nextExtSize;
    }

    public void setNextExtSize(long nextExtSize) {
        this.nextExtSize = nextExtSize;
    }

    public long getMaxExtSize() {
        return maxExtSize;
    }

    public void setMaxExtSize(long maxExtSize) {
        this.maxExtSize = maxExtSize;
    }

    public int getExtendType() {
        return extendType;
    }

    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }

    public int getKeepType() {
        return keepType;
    }

    public void setKeepType(int keepType) {
        this.keepType = keepType;
    }

    public int getReuseType() {
        return reuseType;
    }

    public void setReuseType(int reuseType) {
        this.reuseType = reuseType;
    }

    /**
     * Every field of this class is copied, along with the inherited name. String fields are copied
     * with new String, and a null field stays null. Other inherited fields keep the defaults of a
     * fresh object.
     */
    @Override
    public TableSpaceFile clone() {
        TableSpaceFile obj = new TableSpaceFile();
        obj.mirrorPath = mirrorPath != null ? new String(mirrorPath) : null;
        obj.filePath = filePath != null ? new String(filePath) : null;
        obj.name = name;
        obj.desFilePath = desFilePath != null ? new String(desFilePath) : null;
        obj.clientPath = clientPath != null ? new String(clientPath) : null;
        obj.totalSize = totalSize;
        obj.freeSize = freeSize;
        obj.extendType = extendType;
        obj.keepType = keepType;
        obj.reuseType = reuseType;
        obj.nextExtSize = nextExtSize;
        obj.maxExtSize = maxExtSize;
        obj.newFile = newFile;

        TableSpace ts = this.getTableSpace();
        // The nested tablespace is copied by TableSpace.clone, so the copy keeps only its name.
        // With no tablespace, the clone's reference stays null.
        if (ts != null)
            obj.setTableSpace(ts.clone());

        return obj;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public void setNewFile(boolean newFile) {
        this.newFile = newFile;
    }

    public TableSpace getTableSpace() {
        return tableSpace;
    }

    public void setTableSpace(TableSpace tableSpace) {
        this.tableSpace = tableSpace;
    }

    public void setMirrorPath(String mirrorPath) {
        this.mirrorPath = mirrorPath;
    }

    public String getMirrorPath() {
        return mirrorPath;
    }
}
