/*
 * Adds nothing to DatabaseObject; it declares no fields or methods of its own.
 */
package com.norrolix.manager.model;

public class ToolPackages extends DatabaseObject {

}
