/*
 * A DatabaseObject subclass with no members of its own.
 */
package com.norrolix.manager.model;

public class HugeTableSpaces extends DatabaseObject {
}
