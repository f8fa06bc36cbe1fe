/*
 * Describes a connection category with a numeric id, a name, a description, a colour and a flag
 * marking the built-in entries. Two built-in entries are fixed in DEFAULT_CONNECTION_TYPES. clone
 * copies the strings and the colour array, so the copy does not share the colour array with the
 * source.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

/**
 * 连接分类
 */
public class ConnectionType implements Serializable{
	private long id;
	private String name;
	private String desc;
	/**
	 * Colour components; clone reads only indexes 0 to 2, so an array shorter than three throws
	 * and any extra entries are dropped.
	 */
	private int[] color;
	private boolean isDefault = false;

	public ConnectionType(){}

	public ConnectionType(long id, String name, String desc, int[] color, boolean isDefault){
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.color = color;
		this.isDefault = isDefault;
	}

	public long getId(){
		return id;
	}

	public void setId(long id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getDesc(){
		return desc;
	}

	public void setDesc(String desc){
		this.desc = desc;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to it show up in this object.
	 */
	public int[] getColor(){
		return color;
	}

	public void setColor(int[] color){
		this.color = color;
	}

	public boolean isDefault(){
		return isDefault;
	}

	public void setDefault(boolean isDefault){
		this.isDefault = isDefault;
	}

	@Override
	public Object clone(){
		ConnectionType obj = new ConnectionType();
		obj.id = id;
		// A new String is made for name and desc so the copy does not reuse the same String
		// objects; null stays null.
		obj.name = name != null ? new String(name) : null;
		obj.desc = desc != null ? new String(desc) : null;
		obj.isDefault = isDefault;
		obj.color = color != null ? new int[]{color[0], color[1], color[2]} : null;
		return obj;
	}

	public static final long DEFAULT_ID_DEV = 1l;
	public static final long DEFAULT_ID_PROD = 2l;
	private static final String DEFAULT_NAME_DEV = "开发";
	private static final String DEFAULT_NAME_PROD = "生产";
	private static final String DEFAULT_DESC_DEV = "开发数据库";
	private static final String DEFAULT_DESC_PROD = "生产数据库";
	public static final String DEFAULT_NEW_NAME = "new type";
	public static final String DEFAULT_NEW_DESC = "new type desc";
	/**
	 * Public and mutable; the built-in development entry holds this same array, so writing into it
	 * changes that entry's colour.
	 */
	public static final int[] DEFAULT_COLOR_DEV = new int[]{255,255,255};
	private static final int[] DEFAULT_COLOR_PROD = new int[]{209,251,254};
	/**
	 * Declared after the id, name, description and colour constants it uses, so those are set
	 * before these two objects are built; both entries are flagged as defaults.
	 */
	public static final ConnectionType[] DEFAULT_CONNECTION_TYPES = new ConnectionType[]{
		new ConnectionType(DEFAULT_ID_DEV, DEFAULT_NAME_DEV, DEFAULT_DESC_DEV, DEFAULT_COLOR_DEV, true),
		new ConnectionType(DEFAULT_ID_PROD, DEFAULT_NAME_PROD, DEFAULT_DESC_PROD, DEFAULT_COLOR_PROD, true)
	};
}
