/*
 * Groups the database's default, backup and parameter-file directories with a list of work
 * directories. reset points all of them at one path and makes sure the list holds a default entry.
 */
package com.norrolix.manager.model;

import java.util.ArrayList;
import java.util.List;

public class Backups extends DatabaseObject {
	private String defDir;// 数据库默认备份目录
	private String bakDir;// 数据库备份目录
	private String paraDir;// 参数文件备份目录
	private List<BackupWorkDir> bakDirList = new ArrayList<BackupWorkDir>();

	/**
	 * Sets all three directory fields to dir, then rewrites the path of every entry flagged
	 * default; it appends a new default entry only when none is flagged, so repeated calls never
	 * add a second one. Example: with an empty list, reset("/bak") leaves one entry "/bak" marked
	 * default.
	 */
	public void reset(String dir) {
		this.defDir = dir;
		this.bakDir = dir;
		this.paraDir = dir;

		boolean hasDef = false;
		for (BackupWorkDir workDir : bakDirList) {
			if (workDir.isDefaultDir()) {
				hasDef = true;
				workDir.setBakDir(dir);
			}
		}
		if (!hasDef) {
			BackupWorkDir defDir = new BackupWorkDir(dir);
			defDir.setDefaultDir(true);
			bakDirList.add(defDir);
		}
	}

	public String getDefDir() {
		return defDir;
	}

	public void setDefDir(String defDir) {
		this.defDir = defDir;
	}

	public String getBakDir() {
		return bakDir;
	}

	public void setBakDir(String bakDir) {
		this.bakDir = bakDir;
	}

	public String getParaDir() {
		return paraDir;
	}

	public void setParaDir(String paraDir) {
		this.paraDir = paraDir;
	}

	public void setBakDirList(List<BackupWorkDir> bakDirList) {
		this.bakDirList = bakDirList;
	}

	public List<BackupWorkDir> getBakDirList() {
		return bakDirList;
	}

}
