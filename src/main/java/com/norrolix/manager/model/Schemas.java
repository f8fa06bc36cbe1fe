/*
 * Empty subclass of DatabaseObject that adds no state; only its type sets it apart.
 */
package com.norrolix.manager.model;

public class Schemas extends DatabaseObject {

	public Schemas() {
	}
}
