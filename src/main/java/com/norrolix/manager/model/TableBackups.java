package com.norrolix.manager.model;

/**
 * 表示备份集文件的虚拟Backups对象
 */
public class TableBackups extends Backups {
    
}
