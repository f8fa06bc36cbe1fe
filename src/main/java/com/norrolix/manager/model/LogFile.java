package com.norrolix.manager.model;

/**
 * An online redo log file: its path, size in MB, whether it is the active one and whether it is still to be added.
 */
public class LogFile implements Cloneable {
	private String path;
	/**
	 * Size in MB, as an int.
	 */
	private int size;
	private boolean active;
	/**
	 * True for a file that is not yet on the server.
	 */
	private boolean newFile;

	/**
	 * A copy with the same values, so a table can be edited while the original stays untouched.
	 */
	@Override
	public LogFile clone() {
		// Builds a new object instead of calling Object.clone, so there is no
		// CloneNotSupportedException to handle. The fields are primitives or Strings, so copying
		// them leaves nothing shared that can change.
		LogFile file = new LogFile();
		file.path = path;
		file.size = size;
		file.active = active;
		file.newFile = newFile;
		return file;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isNewFile() {
		return newFile;
	}

	public void setNewFile(boolean newFile) {
		this.newFile = newFile;
	}
}
