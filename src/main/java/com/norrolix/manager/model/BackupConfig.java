/*
 * Groups the backup configuration: three lists of channel, disk group and SBT entries, two
 * string-to-string maps and a list of directory strings, all created empty with the object.
 */
package com.norrolix.manager.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupConfig extends DatabaseObject {
    private List<BackupChannelConfig> backupChannelConfigs = new ArrayList<BackupChannelConfig>();
    private List<BackupDiskGroupConfig> backupDiskGroupConfigs = new ArrayList<BackupDiskGroupConfig>();
    private List<BackupSbtConfig> backupSbtConfigs = new ArrayList<BackupSbtConfig>();

    /**
     * Keys and values are both strings, so the caller has to convert any typed setting.
     */
    private Map<String, String> backupConfigs = new HashMap<String, String>();
    private Map<String, String> backupMonitorConfigs = new HashMap<String, String>();
    /**
     * Also starts empty, so code reading it needs no null check unless setBackupDirs was given
     * null.
     */
    private List<String> backupDirs = new ArrayList<String>();

    /**
     * Returns the live list, so callers that add or remove entries change this config directly;
     * the same holds for the other getters.
     */
    public List<BackupChannelConfig> getBackupChannelConfigs() {
        return backupChannelConfigs;
    }

    public List<BackupDiskGroupConfig> getBackupDiskGroupConfigs() {
        return backupDiskGroupConfigs;
    }

    public List<BackupSbtConfig> getBackupSbtConfigs() {
        return backupSbtConfigs;
    }

    public Map<String, String> getBackupConfigs() {
        return backupConfigs;
    }

    public Map<String, String> getBackupMonitorConfigs() {
        return backupMonitorConfigs;
    }

    /**
     * Replaces the list reference outright, and passing null makes the matching getter return null
     * afterwards.
     */
    public void setBackupChannelConfigs(List<BackupChannelConfig> backupChannelConfigs) {
        this.backupChannelConfigs = backupChannelConfigs;
    }

    public void setBackupDiskGroupConfigs(
            List<BackupDiskGroupConfig> backupDiskGroupConfigs) {
        this.backupDiskGroupConfigs = backupDiskGroupConfigs;
    }

    public void setBackupSbtConfigs(List<BackupSbtConfig> backupSbtConfigs) {
        this.backupSbtConfigs = backupSbtConfigs;
    }

    public void setBackupConfigs(Map<String, String> backupConfigs) {
        this.backupConfigs = backupConfigs;
    }

    public void setBackupMonitorConfigs(Map<String, String> backupMonitorConfigs) {
        this.backupMonitorConfigs = backupMonitorConfigs;
    }

    public List<String> getBackupDirs() {
        return backupDirs;
    }

    public void setBackupDirs(List<String> backupDirs) {
        this.backupDirs = backupDirs;
    }

}
