/*
 * Tablespace-specific subtype of Backups that adds no members of its own.
 */
package com.norrolix.manager.model;

public class TableSpaceBackups extends Backups {

}
