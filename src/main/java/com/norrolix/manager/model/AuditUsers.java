/*
 * Subclass of DatabaseObject that declares no fields or methods of its own.
 */
package com.norrolix.manager.model;

public class AuditUsers extends DatabaseObject {
}
