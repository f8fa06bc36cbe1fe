/*
 * Carries what copying one database object needs: the source object, the session it is read from,
 * a second session for the copy, the target schema and name, and a list of SQL strings. Every
 * field starts null except next, which starts true, so callers see next as set until something
 * clears it.
 */
package com.norrolix.manager.model;

import com.norrolix.common.persistence.session.Session;

import java.util.List;

/**
 * 复制对象，数据对象
 *
 */
public class DuplicateObjectMetaData {
	
	private DatabaseObject srcObj;
	private Session orgSession;
	private Session dupSession;
	private String destObjSchName;
	private String destObjName;
	
	private List<String> sqlList;
	
	private boolean next = true;

	public Session getOrgSession() {
		return orgSession;
	}

	public void setOrgSession(Session orgSession) {
		this.orgSession = orgSession;
	}

	public Session getDupSession() {
		return dupSession;
	}

	/**
	 * The parameter name differs from the field, but this assigns dupSession, not orgSession.
	 */
	public void setDupSession(Session session) {
		this.dupSession = session;
	}

	public DatabaseObject getSrcObj() {
		return srcObj;
	}

	public void setSrcObj(DatabaseObject srcObj) {
		this.srcObj = srcObj;
	}

	public String getDestObjSchName() {
		return destObjSchName;
	}

	public void setDestObjSchName(String destObjSchName) {
		this.destObjSchName = destObjSchName;
	}

	public String getDestObjName() {
		return destObjName;
	}

	public void setDestObjName(String destObjName) {
		this.destObjName = destObjName;
	}

	public List<String> getSqlList() {
		return sqlList;
	}

	public void setSqlList(List<String> sqlList) {
		this.sqlList = sqlList;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}
}
