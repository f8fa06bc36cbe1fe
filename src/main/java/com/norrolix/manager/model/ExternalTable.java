package com.norrolix.manager.model;

/**
 * A table whose rows are read from a file: the control file path, the data directory and file, and the parameters text.
 */
public class ExternalTable extends Table {
	private int createStyle;
	private String path;
	private String dir;
	private String dirFile;
	/**
	 * The parameters are kept as free text and are not parsed here.
	 */
	private String params;

	/**
	 * Copies the table fields, then the file settings.
	 */
	public void reset(ExternalTable table) {
		// The inherited fields come from Table.reset. Only the fields declared here are copied
		// below, so a new field must be added here as well.
		super.reset(table);
		this.createStyle = table.createStyle;
		this.path = table.path;
		this.dir = table.dir;
		this.dirFile = table.dirFile;
		this.params = table.params;
	}

	public int getCreateStyle() {
		return createStyle;
	}

	public void setCreateStyle(int createStyle) {
		this.createStyle = createStyle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDirFile() {
		return dirFile;
	}

	public void setDirFile(String dirFile) {
		this.dirFile = dirFile;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
