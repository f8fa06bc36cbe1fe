/*
 * Empty DatabaseObject subtype that adds no fields or methods.
 */
package com.norrolix.manager.model;

public class TableSpaces extends DatabaseObject {
}
