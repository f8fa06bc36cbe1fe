package com.norrolix.manager.model;

/**
 * A directory object: a name for a path on the server.
 */
public class Directory extends DatabaseObject {
	/**
	 * The server-side path that the directory name stands for.
	 */
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
