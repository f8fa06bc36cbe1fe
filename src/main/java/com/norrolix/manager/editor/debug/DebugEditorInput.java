package com.norrolix.manager.editor.debug;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.DatabaseObject;

import java.util.Objects;

/**
 * Identifies a debug editor by the database object being debugged and the connection of its
 * session, so reopening the same object over the same connection matches an editor that is already
 * open.
 */
public class DebugEditorInput extends BaseEditorInput {
	/**
	 * 调试对象
	 */
	private DatabaseObject dbobj = null;
    private Session session ;
	public DebugEditorInput(DatabaseObject dbobj , Session session) {
		super(null);
		this.dbobj = dbobj;
		this.session = session;
	}

	/**
	 * @return the dbobj
	 */
	public DatabaseObject getDbobj() {
		return dbobj;
	}

	/**
	 * @param dbobj the dbobj to set
	 */
	public void setDbobj(DatabaseObject dbobj) {
		this.dbobj = dbobj;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getName() {
		// The instanceof test is false only for a null dbobj, in which case the name is the empty
		// string.
		if (dbobj instanceof DatabaseObject) {
			return dbobj.getFullName();
		}
		return "";
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object objInput) {
		if (this == objInput)
			return true;

		// Two distinct inputs are equal only when both have an object and a session and their
		// object full name, host, port and user name all match; a missing object or session on
		// either side makes them unequal.
		if (objInput instanceof DebugEditorInput) {
			DebugEditorInput input = (DebugEditorInput) objInput;

			if (dbobj == null || input.getDbobj() == null)
				return false;

			if (!StringUtil.equals(dbobj.getFullName(), input.getDbobj().getFullName()))
				return false;
			
			if(session == null || input.getSession() == null)
				return false;
			
			if(!StringUtil.equals(session.getHost(), input.getSession().getHost()))
				return false;
			
			if(!StringUtil.equals(session.getPort(), input.getSession().getPort()))
				return false;
			
			if(!StringUtil.equals(session.getUserName(), input.getSession().getUserName()))
				return false;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Falls back to identity hashing when the object or session is null; equals never matches
		// such an input with a different instance, so the two stay consistent.
		if(dbobj ==null || session== null) {
			return super.hashCode();
		}
		
		 return Objects.hash(dbobj.getFullName(),session.getHost(),session.getPort(),session.getUserName());
	}

}
