/*
 * Describes a Raft or BP group as a database object with a type, group id and raft id, and turns a
 * list of groups into an array of names for a selection list. The type codes are static fields
 * that are not final and have static setters, so a change through setTYPE_RAFT or setTYPE_BP is
 * seen by every reader.
 */
package com.norrolix.manager.model;

import java.util.List;

public class RaftAndBpGroup extends DatabaseObject{
    private static final long serialVersionUID = 4611301159798101545L;
    public static String TYPE_RAFT = "RAFT";
    public static String TYPE_BP = "BP";   
    //组类型
    private String type;
    //raft组id
    private String groupId;
    //raft组名称
    private String raftId;
    public static String getTYPE_RAFT() {
        return TYPE_RAFT;
    }
    public static void setTYPE_RAFT(String tYPE_RAFT) {
        TYPE_RAFT = tYPE_RAFT;
    }
    public static String getTYPE_BP() {
        return TYPE_BP;
    }
    public static void setTYPE_BP(String tYPE_BP) {
        TYPE_BP = tYPE_BP;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public String getRaftId() {
        return raftId;
    }
    public void setRaftId(String raftId) {
        this.raftId = raftId;
    }
    
    /**
     * 获取raft/bp组名称
     * @param rbList
     * @return
     */
    public static final String[] getRbNames(List<RaftAndBpGroup> rbList, boolean withDef) {
        // With withDef the array is one slot longer and slot 0 holds the "<--DEFAULT-->"
        // placeholder, so list item k lands at index k+1. Example: groups A and B give
        // [<--DEFAULT-->, A, B], and [A, B] without it. An empty list gives only the placeholder
        // or an empty array.
        String[] types = null;
        if(withDef) {
            types = new String[rbList.size()+1];
            types[0] = "<--DEFAULT-->";
            for(int i=1; i< types.length; i++) {
                types[i] = rbList.get(i-1).getName(); 
            } 
            return types;   
        }
        types = new String[rbList.size()];
        for(int i=0; i< types.length; i++) {
            types[i] = rbList.get(i).getName(); 
        } 
       return types;      
    }
}
