/*
 * Holds one tablespace's settings and runtime state: a status code, buffer pool index, control
 * node, encryption cipher and password, copy settings, type and several names and ids. Alongside
 * it are the constant sets that give meaning to those values. The buffer pool is kept as an int
 * that indexes BUFFER_POOLS, and getBufferPoolStr turns it back into a name. getTsNames flattens a
 * list of these objects into a name array for callers. reset copies only a chosen subset of fields
 * from another instance, and clone copies only the name.
 */
package com.norrolix.manager.model;

import com.norrolix.common.util.CryptFieldModel;

import java.util.List;

public class TableSpace extends DatabaseObject {
    public static final String TS_SYSTEM = "SYSTEM";
    public static final String TS_ROLL = "ROLL";
    public static final String TS_RLOG = "RLOG";

    public static final String TS_MAIN = "MAIN";
    public static final String TS_TEMP = "TEMP";

    /**
     * -1 lies outside the 0..3 range used by the per-tablespace states below.
     */
    public static final int STATUS_ALL = -1;
    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_OFFLINE = 1;
    public static final int STATUS_RES_OFFLINE = 2;
    public static final int STATUS_CORRUPT = 3;

    private int status = STATUS_ONLINE;
    private String usedRadio = "";
    private String usedRadioAlloced = "";

    public static final String TS_BUFFER_POOL_KEEP = "KEEP";
    public static final String TS_BUFFER_POOL_NORMAL = "NORMAL";
    public static final String TS_BUFFER_POOL_RECYCLE = "RECYCLE";
    /**
     * Array order matches the BUFFER_POOL_* indexes: KEEP 0, NORMAL 1, RECYCLE 2, and
     * getBufferPoolStr depends on it. BUFFER_POOLS_FOR_SELECT leaves out RECYCLE, and its two
     * entries sit at the same indexes.
     */
    public static final String BUFFER_POOLS[] = { TS_BUFFER_POOL_KEEP, TS_BUFFER_POOL_NORMAL, TS_BUFFER_POOL_RECYCLE };
    public static final String BUFFER_POOLS_FOR_SELECT[] = { TS_BUFFER_POOL_KEEP, TS_BUFFER_POOL_NORMAL };
    public static final int BUFFER_POOL_KEEP = 0;
    public static final int BUFFER_POOL_NORMAL = 1;
    public static final int BUFFER_POOL_RECYCLE = 2;
    /**
     * Starts at index 1, so an untouched object reports "NORMAL".
     */
    private int bufferPool = BUFFER_POOL_NORMAL;

    private String encryptCipher;

    /*
     * 节点号
     */
    public static final int TS_CONTROL_NODE_NOT_SET = 255;
    /**
     * 255 is the marker for a control node that has not been assigned.
     */
    private int controlNode = TS_CONTROL_NODE_NOT_SET;

    /**
     * 密码
     * 
     */
    private CryptFieldModel encrypePassword = new CryptFieldModel();

    /*
     * 副本数
     */
    public static final String COPY_STRATEGY_GREAT = "GREAT";
    public static final String COPY_STRATEGY_MICRO = "MICRO";
    /**
     * -1 is the starting value before any copy count is set.
     */
    private int copyNum = -1;

    private String copyStrategy;

    private boolean undo;

    /*
     * 表空间类型
     */
    private int type;

    private String epName;

    private String bpGroupName;
    /**
     * -1 is the starting value before an id is set.
     */
    private int rafId = -1;
    private String raftName;


    public TableSpace() {

    }

    /**
     * Writes the inherited name field directly; every other field keeps its default.
     */
    public TableSpace(String name) {
        this.name = name;
    }

    /**
     * 获取表空间加密的算法
     *
     * @return
     */
    public String getEncryptCipher() {
        return encryptCipher;
    }

    public void setEncryptCipher(String encryptCipher) {
        this.encryptCipher = encryptCipher;
    }

    /**
     * 获取节点号
     * @return controlNode 节点号
     */
    public int getControlNode() {
        return controlNode;
    }

    /**
     * 设置节点号
     * @param controlNode the controlNode to set
     */
    public void setControlNode(int controlNode) {
        this.controlNode = controlNode;
    }

    /**
     * 获取表空间加密的密码
     * @return
     */
    public String getEncrypePassword() {
        // The password text lives inside the CryptFieldModel created with the object. The setter
        // below writes into that same model instead of replacing it.
        return encrypePassword.getFieldStr();
    }

    public void setEncrypePassword(String encrypePassword) {
        this.encrypePassword.setFieldStr(encrypePassword);
    }

    public int getBufferPool() {
        return bufferPool;
    }

    public String getBufferPoolStr() {
        // Maps the stored index to its name, so bufferPool 2 gives "RECYCLE". Any value outside
        // 0..2 throws ArrayIndexOutOfBoundsException.
        return BUFFER_POOLS[bufferPool];
    }

    public void setBufferPool(int bufferPool) {
        this.bufferPool = bufferPool;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each list element is cast to TableSpace, so a list holding another type throws
     * ClassCastException. With withDef the array is one longer and has "<--DEFAULT-->" at index 0.
     * For example, two tablespaces A and B give {"<--DEFAULT-->", "A", "B"}. Without withDef they
     * give {"A", "B"}. An empty list gives a one-element placeholder array or an empty array.
     */
    @SuppressWarnings(value = { "unchecked", "cast" })
    public static final <T> String[] getTsNames(List<T> tsList, boolean withDef) {
        String[] names = null;
        if (withDef) {
            names = new String[tsList.size() + 1];
            names[0] = "<--DEFAULT-->";
            for (int i = 1; i < names.length; i++) {
                // Index i - 1 shifts list entries past the placeholder slot.
                names[i] = ((TableSpace) tsList.get(i - 1)).getName();
            }
        } else {
            names = new String[tsList.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((TableSpace) tsList.get(i)).getName();
            }
        }
        return names;
    }

    public String getUsedRadio() {
        return usedRadio;
    }

    public void setUsedRadio(String usedRadio) {
        this.usedRadio = usedRadio;
    }

    public String getUsedRadioAlloced() {
        return usedRadioAlloced;
    }

    public void setUsedRadioAlloced(String usedRadioAlloced) {
        this.usedRadioAlloced = usedRadioAlloced;
    }

    public int getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

    public String getCopyStrategy() {
        return copyStrategy;
    }

    public void setCopyStrategy(String copyStrategy) {
        this.copyStrategy = copyStrategy;
    }

    public boolean isUndo() {
        return undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The copy carries only the name, and every other field is back at its default.
     * TableSpaceFile.clone uses this for its nested tablespace.
     */
    @Override
    public TableSpace clone() {
        TableSpace ts = new TableSpace();
        ts.setName(this.getName());
        return ts;
    }

    public String getEpName() {
        return epName;
    }

    public void setEpName(String epName) {
        this.epName = epName;
    }

    public String getBpGroupName() {
        return bpGroupName;
    }

    public void setBpGroupName(String bpGroupName) {
        this.bpGroupName = bpGroupName;
    }

    public int getRafId() {
        return rafId;
    }

    public void setRafId(int rafId) {
        this.rafId = rafId;
    }

    public String getRaftName() {
        return raftName;
    }

    public void setRaftName(String raftName) {
        this.raftName = raftName;
    }

    /**
     * After the superclass reset, dbobj is cast to TableSpace, so any other type throws
     * ClassCastException. Only id, status, usedRadio, bufferPool, undo, epName, rafId and raftName
     * are copied. usedRadioAlloced, the encryption fields, the copy settings, controlNode, type
     * and bpGroupName keep their current values.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);
        TableSpace ts = (TableSpace) dbobj;
        this.setId(ts.getId());
        this.setStatus(ts.getStatus());
        this.setUsedRadio(ts.getUsedRadio());
        this.setBufferPool(ts.getBufferPool());
        this.setUndo(ts.isUndo());
        this.setEpName(ts.getEpName());
        this.setRafId(ts.getRafId());
        this.setRaftName(ts.getRaftName());
    }
}
