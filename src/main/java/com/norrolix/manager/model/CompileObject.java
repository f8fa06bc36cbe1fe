package com.norrolix.manager.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An object to compile: its type code (VIEW, PROC, FUNC, TRIG, PKG, CLASS, TYPE), schema and name, and data that a dialog attaches under its own keys.
 */
public class CompileObject {
	private String name;
	private String schemaName;
	private String type;
	/**
	 * One map per object, so getData never meets a null map; an unknown key gives null.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public Object getData(String key) {
		return dataMap.get(key);
	}

	/**
	 * Keeps the value under the key; a null value removes the key.
	 */
	public void setData(String key, Object value) {
		if (value == null) {
			dataMap.remove(key);
		} else {
			dataMap.put(key, value);
		}
	}

	/**
	 * The schema and name, each quoted; the name alone when no schema name is set.
	 */
	public String getFullName() {
		// Always quoted, whatever the quote preference; e.g. schema S and name P give "S"."P", and
		// a null or empty schema gives "P".
		return DatabaseObject.getFullName(new String[] { schemaName, name });
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getDataMap() {
		// The live map, so changes made through it are seen by getData.
		return dataMap;
	}
}
