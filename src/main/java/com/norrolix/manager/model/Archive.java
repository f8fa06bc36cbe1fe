/*
 * Describes one archive destination as a DatabaseObject: its archive type, target path, sizes,
 * limits, timing values and flags, each with a default set at declaration. ARCH_TYPES_MOUNT lists
 * all six type strings and ARCH_TYPES_OPEN lists three of them, while WAIT_APPLY_TYPES lists the
 * three wait-apply values. The setters store any string without checking it against these arrays.
 * clone builds a separate Archive that callers can edit without touching the source.
 */
package com.norrolix.manager.model;

@SuppressWarnings("serial")
public class Archive extends DatabaseObject implements Cloneable {
    /** 归档redo日志 */
    public static final String ARCH_TYPE_LOCAL = "LOCAL";
    /** 异步归档redo写到远程站点 */
    public static final String ARCH_TYPE_ASYNC = "ASYNC";
    /** 同步归档redo写到远程站点 */
    public static final String ARCH_TYPE_SYNC = "SYNC";
    /** 实时归档 */
    public static final String ARCH_TYPE_REALTIME = "REALTIME";
    /** 定时进行归档 */
    public static final String ARCH_TYPE_TIMELY = "TIMELY";
    /** 远程归档 */
    public static final String ARCH_TYPE_REMOTE = "REMOTE";

    /** 归档的类型（mount模式允许存在6种归档路径；open模式允许存在3种归档路径） */
    public static final String[] ARCH_TYPES_MOUNT = { ARCH_TYPE_LOCAL, ARCH_TYPE_ASYNC, ARCH_TYPE_SYNC,
            ARCH_TYPE_REALTIME, ARCH_TYPE_TIMELY, ARCH_TYPE_REMOTE };
    /**
     * ASYNC, REALTIME and TIMELY appear in both arrays, while LOCAL, SYNC and REMOTE are only in
     * the mount list.
     */
    public static final String[] ARCH_TYPES_OPEN = { ARCH_TYPE_ASYNC, ARCH_TYPE_REALTIME, ARCH_TYPE_TIMELY };

    /** 归档的类型（LOCAL:本地;ASYNC:异步;SYNC:同步;REALTIME:实时;TIMELY:定时；REMOTE:远程） */
    private String archType = ARCH_TYPE_LOCAL;
    /** 归档目标路径 */
    private String archDest = "";
    /** 归档文件大小 */
    private long archFileSize = 64;
    /** 归档最大空间限制 */
    private long archSpaceLimit = 0;
    /** 流式归档最大大小（默认0） */
    private long archFlushBufSize = 0;
    /** 归档阻塞标志 */
    private boolean archHangFlag = true;
    /** 定时归档时间 */
    private String archTimerName = "";
    /** 发送redo记录的时间间隔 */
    private long archSendDelay = 0;
    /** 副本恢复时间 */
    private long archRecoverTime = 1;
    /** 归档数据的入库地址 */
    private String archIncomingPath = "";

    /** wait_apply配置 */
    public static final String WAIT_APPLY_DEFAULT = "DEFAULT";
    /**
     * Unlike its siblings this value is mixed case with a space, so any comparison against it must
     * use the exact text High Performance.
     */
    public static final String WAIT_APPLY_HIGH = "High Performance";
    public static final String WAIT_APPLY_CONSISTENCY = "CONSISTENCY";
    /**
     * DEFAULT sits first, matching the initial archWaitApply value below.
     */
    public static final String[] WAIT_APPLY_TYPES = { WAIT_APPLY_DEFAULT, WAIT_APPLY_HIGH, WAIT_APPLY_CONSISTENCY };
    private String archWaitApply = WAIT_APPLY_DEFAULT;
    /** 是否允许FAILOVER */
    private boolean archFailOver = false;
    /**
     * Starts true for a new instance and is copied as-is by clone.
     */
    private boolean valid = true;
    /** 是否新建归档 */
    private boolean newArch = true;

    /**
     * All state comes from the field initializers: type LOCAL, file size 64, recover time 1 and
     * hang flag true. Paths and the timer name start as empty strings, and the space limit, flush
     * size and send delay start at zero.
     */
    public Archive() {
    }

    public String getArchType() {
        return archType;
    }

    public void setArchType(String archType) {
        this.archType = archType;
    }

    public String getArchDest() {
        return archDest;
    }

    public void setArchDest(String archDest) {
        this.archDest = archDest;
    }

    public long getArchFileSize() {
        return archFileSize;
    }

    public void setArchFileSize(long archFileSize) {
        this.archFileSize = archFileSize;
    }

    public long getArchSpaceLimit() {
        return archSpaceLimit;
    }

    public void setArchSpaceLimit(long archSpaceLimit) {
        this.archSpaceLimit = archSpaceLimit;
    }

    public String getArchTimerName() {
        return archTimerName;
    }

    public void setArchTimerName(String archTimerName) {
        this.archTimerName = archTimerName;
    }

    public long getArchSendDelay() {
        return archSendDelay;
    }

    public void setArchSendDelay(long archSendDelay) {
        this.archSendDelay = archSendDelay;
    }

    public long getArchRecoverTime() {
        return archRecoverTime;
    }

    public void setArchRecoverTime(long archRecoverTime) {
        this.archRecoverTime = archRecoverTime;
    }

    public String getArchIncomingPath() {
        return archIncomingPath;
    }

    public void setArchIncomingPath(String archIncomingPath) {
        this.archIncomingPath = archIncomingPath;
    }

    public long getArchFlushBufSize() {
        return archFlushBufSize;
    }

    public void setArchFlushBufSize(long archFlushBufSize) {
        this.archFlushBufSize = archFlushBufSize;
    }

    public String getArchWaitApply() {
        return archWaitApply;
    }

    public void setArchWaitApply(String archWaitApply) {
        this.archWaitApply = archWaitApply;
    }

    /**
     * Named with get rather than is, as is getArchHangFlag; bean tools accept either form for a
     * primitive boolean.
     */
    public boolean getArchFailOver() {
        return archFailOver;
    }

    public void setArchFailOver(boolean archFailOver) {
        this.archFailOver = archFailOver;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isNewArch() {
        return newArch;
    }

    public void setNewArch(boolean newArch) {
        this.newArch = newArch;
    }

    public boolean getArchHangFlag() {
        return archHangFlag;
    }

    public void setArchHangFlag(boolean archHangFlag) {
        this.archHangFlag = archHangFlag;
    }

    /**
     * Starts from new Archive rather than super.clone(), so the defaults are set first and then
     * overwritten field by field, including id and name inherited from DatabaseObject. Strings are
     * copied by reference, and because String is immutable, edits to one object cannot show up in
     * the other.
     */
    public Object clone() {
        Archive obj = new Archive();
        obj.id = this.id;
        obj.name = this.name;
        obj.archType = this.archType;
        obj.archDest = this.archDest;
        obj.archFileSize = this.archFileSize;
        obj.archSpaceLimit = this.archSpaceLimit;
        obj.archFlushBufSize = this.archFlushBufSize;
        obj.archHangFlag = this.archHangFlag;
        obj.archTimerName = this.archTimerName;
        obj.archSendDelay = this.archSendDelay;
        obj.archRecoverTime = this.archRecoverTime;
        obj.archIncomingPath = this.archIncomingPath;
        obj.archWaitApply = this.archWaitApply;
        obj.archFailOver = this.archFailOver;
        obj.valid = this.valid;
        obj.newArch = this.newArch;

        return obj;
    }
}
