/*
 * Adds no members to DatabaseObject; only its own type sets it apart.
 */
package com.norrolix.manager.model;

public class More extends DatabaseObject {
}
