/*
 * Pairs a disk group name with a path; both strings start null and are set through their setters.
 */
package com.norrolix.manager.model;

public class BackupDiskGroupConfig {
    private String diskGroup;
    private String path;

    public String getDiskGroup() {
        return diskGroup;
    }

    public void setDiskGroup(String diskGroup) {
        this.diskGroup = diskGroup;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
