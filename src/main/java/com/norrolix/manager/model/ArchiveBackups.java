/*
 * Subclass of Backups that adds no fields or methods of its own.
 */
package com.norrolix.manager.model;

public class ArchiveBackups extends Backups {

}
