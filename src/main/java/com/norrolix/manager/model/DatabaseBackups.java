package com.norrolix.manager.model;

/**
 * Adds no members; it only gives Backups a separate type.
 */
public class DatabaseBackups extends Backups{

}
