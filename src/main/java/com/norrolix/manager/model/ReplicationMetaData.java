/*
 * Carries the working state of one replication setup step. That state is the source, target and
 * current sessions, whether both connections came up, the schema names, source-to-target table
 * pairs, the instance list and the replication entry being handled. Callers fill it through
 * setters and read it back. getInstIp resolves an instance name by searching the instance list, so
 * setMalList must run before it.
 */
package com.norrolix.manager.model;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplicationMetaData {

	/**
	 * 是否成功建立源&目标库连接
	 */
	private boolean next = true;

	/**
	 * 当前连接
	 */
	private Session curSession = null;

	/**
	 * 源库连接
	 */
	private Session sourceSession = null;

	/**
	 * 目标库连接
	 */
	private Session destSession = null;

	/**
	 * 模式名列表
	 */
	private ArrayList<String> schemaNames;

	/**
	 * 表明映射对(源表|目标表)
	 */
	private ArrayList<String[]> tableMaps;

	/**
	 * 实例mal表
	 */
	private List<Mal> malList;
	
	/**
	 * 复制当前项
	 */
	private Replication replication;

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public Session getSourceSession() {
		return sourceSession;
	}

	public void setSourceSession(Session sourceSession) {
		this.sourceSession = sourceSession;
	}

	public Session getDestSession() {
		return destSession;
	}

	public void setDestSession(Session destSession) {
		this.destSession = destSession;
	}

	public ArrayList<String> getSchemaNames() {
		return schemaNames;
	}

	public void setSchemaNames(ArrayList<String> schemaNames) {
		this.schemaNames = schemaNames;
	}

	public ArrayList<String[]> getTableMaps() {
		return tableMaps;
	}

	public void setTableMaps(ArrayList<String[]> tableMaps) {
		this.tableMaps = tableMaps;
	}

	public List<Mal> getMalList() {
		return malList;
	}

	public void setMalList(List<Mal> malList) {
		this.malList = malList;
	}

	/**
	 * Scans the list in order, and the first entry whose instance name matches wins; later
	 * duplicates are ignored. With no match the literal "LOCALHOST" is returned, so a name absent
	 * from the list yields that string. A null list makes the loop throw NullPointerException.
	 */
	public String getInstIp(String instName) {

		for (Mal mal : malList) {
			if (StringUtil.equals(mal.getInstName(), instName)) {
				return mal.getIp();
			}
		}
		return "LOCALHOST";
	}

	public Replication getReplication() {
		return replication;
	}

	public void setReplication(Replication replication) {
		this.replication = replication;
	}

	public Session getCurSession() {
		return curSession;
	}

	public void setCurSession(Session curSession) {
		this.curSession = curSession;
	}
	
}
