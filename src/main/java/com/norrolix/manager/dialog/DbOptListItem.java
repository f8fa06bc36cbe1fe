/*
 * Holds one option entry made of a top-level group name, an operation name within that group and
 * an integer key, each with a plain getter and setter.
 */
package com.norrolix.manager.dialog;

class DbOptListItem {

    private String groupName;   // 顶层组名

    private String opt;   // 组下操作名

    private int key;    // key值

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDBOpt() {
        return opt;
    }

    public void setDBOpt(String op) {
        this.opt = op;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

}
