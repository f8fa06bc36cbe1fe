/*
 * A DatabaseObject folder; one constructor sets the inherited name directly.
 */
package com.norrolix.manager.model;

public class Folder extends DatabaseObject {
	public Folder() {
	}
	
	public Folder(String name) {
		this.name = name;
	}

}
