/*
 * Adds no fields or methods to DatabaseObject and serves only as a distinct subtype.
 */
package com.norrolix.manager.model;

public class Directorys extends DatabaseObject {

}
