/*
 * Describes one privilege grant: its kind code, privilege name, grantor, target object, type and
 * schema, and display names, on top of the inherited fields. Equality depends only on the target
 * and privilege, hashCode is a constant consistent with that, and clone builds a field-by-field
 * copy.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class Grant extends DatabaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int PRIV_TYPE_ALL = 0;
	public static final int PRIV_TYPE_ROLE = 1;
	public static final int PRIV_TYPE_OBJ = 2;
	public static final int PRIV_TYPE_SYS = 3;
	
	private int privType = PRIV_TYPE_ALL;
	private String privName = "";
	private String grantor = "";
	private String objName = "";
	private String objType = "";
	private String schemaName = "";
	private String selfName = "";
	private String showObjName = "";
	private boolean grantable = false;
	
	public int getPrivType() {
		return privType;
	}
	public void setPrivType(int privType) {
		this.privType = privType;
	}
	public String getObjName() {
		return objName;
	}
	public void setObjName(String objName) {
		this.objName = objName;
	}
	public String getPrivName() {
		return privName;
	}
	public void setPrivName(String privName) {
		this.privName = privName;
	}
	public String getGrantor() {
		return grantor;
	}
	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}
	public boolean isGrantable() {
		return grantable;
	}
	public void setGrantable(boolean grantable) {
		this.grantable = grantable;
	}
	public String getObjType() {
		return objType;
	}
	public void setObjType(String objType) {
		this.objType = objType;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getSelfName() {
		return selfName;
	}
	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}
	public String getShowObjName() {
		return showObjName;
	}
	public void setShowObjName(String showObjName) {
		this.showObjName = showObjName;
	}
	
	/**
	 * Every Grant hashes to 0. This agrees with equals whatever the field values, but it puts all
	 * grants in the same bucket of a HashMap or HashSet.
	 */
	public int hashCode(){
		return 0;
	}
	
	/**
	 * Returns the inherited hash code that the override above hides.
	 */
	public int getRealHashCode() {
		return super.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof Grant)) {
			return false;
		}
		Grant newGrant = (Grant) obj;
		// Grants match when object name, object type, schema name, privilege kind and privilege
		// name agree; grantor, grantable, selfName, showObjName, id and name are ignored. objName
		// and objType here, and schemaName and privName of the other grant, are call receivers and
		// must not be null.
		if (this.getObjName().equals(newGrant.getObjName())
				&& this.getObjType().equals(newGrant.getObjType())
				&& newGrant.getSchemaName().equals(this.getSchemaName())
				&& this.getPrivType() == newGrant.getPrivType()
				&& newGrant.getPrivName().equals(this.getPrivName())) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Builds a new Grant and copies the listed fields, giving non-null strings fresh copies and
	 * keeping nulls as null. Any other inherited state keeps a new Grant's defaults.
	 */
	public Object clone(){
		Grant obj = new Grant();
		
	    obj.createDate = createDate != null ? new String(createDate) : null;
	    obj.grantable = grantable;
	    obj.grantor = grantor != null ? new String(grantor) : null;

	    obj.id = id != null ? new String(id) : null;
	    obj.name = name != null ? new String(name) : null;
	    obj.objName = objName != null ? new String(objName) : null;
	    obj.objType = objType != null ? new String(objType) : null;
	    
	    obj.privName = privName != null ? new String(privName) : null;
	    obj.privType = privType;
	    obj.schemaName = schemaName != null ? new String(schemaName) : null;
	    obj.selfName = selfName != null ? new String(selfName) : null;	   
	    obj.showObjName = showObjName != null ? new String(showObjName) : null;
	    return obj;
	}
}
