/*
 * Describes an index on a table: the owning Table, many option flags, storage strings, space
 * figures, a compress level and a rebuild type chosen from the REBUILD_TYPE codes. Schema and
 * table names are read through the Table, giving empty strings when it or its schema is missing.
 * getFullName prefixes the inherited full name with the quoted schema. reset copies a subset of
 * settings from another Index onto this one.
 */
package com.norrolix.manager.model;

public class Index extends DatabaseObject {
	/**
	 * Rebuild codes run from 0 to 4. rebuildType starts at 0, which is REBUILD_TYPE_DEFAULT.
	 */
	public static final int REBUILD_TYPE_DEFAULT = 0;
	public static final int REBUILD_TYPE_NOSORT = 1;
	public static final int REBUILD_TYPE_ONLINE = 2;
	public static final int REBUILD_TYPE_SHARE = 3;
	public static final int REBUILD_TYPE_EXCLUSIVE = 4;
	/**
	 * May be null; getSchemaName and getTableName then return empty strings instead of failing.
	 */
	private Table table;
	
	public Table getTable() {
		return table;
	}
	public void setTable(Table table) {
		this.table = table;
	}
	/**
	 * Returns the name of the table's schema, or an empty string when no table or no schema is
	 * set.
	 */
	public String getSchemaName(){
		if (table != null) {
			return table.getSchema() != null ? table.getSchema().getName() : "";
		}else {
			return "";
		}
	}
	public String getTableName(){
		return table != null ? table.getName() : "";
	}
	/**
	 * The result is a double-quoted schema name, a dot, then super.getFullName unchanged. The
	 * schema part is quoted even when it is empty because no table is set, and it goes through
	 * processDoubleQuoteOfName first.
	 */
	public String getFullName() {
		String schemaName = getSchemaName();
		StringBuilder fullName = new StringBuilder();
		
		fullName.append("\"");
		fullName.append(processDoubleQuoteOfName(schemaName));
		fullName.append("\"");
		fullName.append(".");
		
		fullName.append(super.getFullName());
		return fullName.toString();
	}
	private boolean global = false;
	private boolean bitmap = false;
	
	private boolean cluster = false;
	private boolean unique = false;
	private boolean fbi = false;
	private boolean nosort = false;
	private boolean online = false;
	private boolean spatial = false;
	private boolean array = false;
	private boolean reverse = false;
	/**
	 * expression and bitmapJoinExp start as empty strings rather than null.
	 */
	private String expression = "";
	private boolean bitmapJoin = false;
	private String bitmapJoinExp = "";
	private boolean visible = true;
	//system index flag
	private boolean system = false;
	//对索引是否可用
	private boolean unusable = false;
	//索引重建类型
	private int rebuildType = 0;
	//异步索引
	private boolean asynchronous = false;
	//异步并行个数
	private int asynchronousNums = -1;
	private String tsId;
	private String tsName;
	
	private String initial;
	private String next;
	private String minextents;
	/**
	 * compressLevel starts at -1, as asynchronousNums does, until a setter gives a value.
	 */
	private int compressLevel = -1;
	
	/**
	 * Space figures are kept as strings and start as "0".
	 */
	private String usedSpace = "0";
	private String occupySpace = "0";
	/**
	 * monitor has no initializer, so it starts false.
	 */
	private boolean monitor;
	
	/**
	 * The cluster and unique accessors are final, so subclasses cannot change them.
	 */
	public final boolean isCluster() {
		return cluster;
	}

	public final void setCluster(boolean cluster) {
		this.cluster = cluster;
	}
	
	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public final boolean isUnique() {
		return unique;
	}

	public final void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getTsId() {
		return tsId;
	}

	public void setTsId(String tsId) {
		this.tsId = tsId;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getMinextents() {
		return minextents;
	}

	public void setMinextents(String minextents) {
		this.minextents = minextents;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
	
	
	public boolean isBitmap() {
		return bitmap;
	}

	public void setBitmap(boolean bitmap) {
		this.bitmap = bitmap;
	}
	
	public boolean isFbi() {
		return fbi;
	}

	public void setFbi(boolean fbi) {
		this.fbi = fbi;
	}

	public boolean isNosort() {
		return nosort;
	}

	public void setNosort(boolean nosort) {
		this.nosort = nosort;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isSpatial() {
		return spatial;
	}

	public void setSpatial(boolean spatial) {
		this.spatial = spatial;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	public boolean isGlobal() {
		return global;
	}
	public void setGlobal(boolean global) {
		this.global = global;
	}
	public boolean isBitmapJoin() {
		return bitmapJoin;
	}
	public void setBitmapJoin(boolean bitmapJoin) {
		this.bitmapJoin = bitmapJoin;
	}
	public String getBitmapJoinExp() {
		return bitmapJoinExp;
	}
	public void setBitmapJoinExp(String bitmapJoinExp) {
		this.bitmapJoinExp = bitmapJoinExp;
	}

	public String getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(String usedSpace) {
		this.usedSpace = usedSpace;
	}

	public String getOccupySpace() {
		return occupySpace;
	}

	public void setOccupySpace(String occupySpace) {
		this.occupySpace = occupySpace;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}
	public boolean isMonitor(){
		return monitor;
	}
	public int getCompressLevel() {
		return compressLevel;
	}
	public void setCompressLevel(int compressLevel) {
		this.compressLevel = compressLevel;
	}
	public boolean isUnusable() {
		return unusable;
	}
	public void setUnusable(boolean unusable) {
		this.unusable = unusable;
	}
	public int getRebuildType() {
		return rebuildType;
	}
	public void setRebuildType(int rebuildType) {
		this.rebuildType = rebuildType;
	}
	public boolean isAsynchronous() {
		return asynchronous;
	}
	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}
	public int getAsynchronousNums() {
		return asynchronousNums;
	}
	public void setAsynchronousNums(int asynchronousNums) {
		this.asynchronousNums = asynchronousNums;
	}
	/**
	 * Calls the superclass reset first. It then copies id, global, enable, bitmap, cluster,
	 * unique, fbi, expression, visible, monitor, reverse, tablespace id, storage strings, compress
	 * level and space figures from dbobj. table, tsName, nosort, online, spatial, array, the
	 * bitmap join settings, system, unusable, rebuildType and the asynchronous settings keep this
	 * object's current values.
	 */
	public void reset(DatabaseObject dbobj){
		super.reset(dbobj);
		// dbobj must be an Index; any other DatabaseObject makes this cast throw
		// ClassCastException.
		Index index = (Index)dbobj;
		this.setId(index.getId());
		this.setGlobal(index.isGlobal());
		this.setEnable(index.isEnable());
		this.setBitmap(index.isBitmap());
		this.setCluster(index.isCluster());
		this.setUnique(index.isUnique());
		this.setFbi(index.isFbi());
		this.setExpression(index.getExpression());
		this.setVisible(index.isVisible());
		this.setMonitor(index.isMonitor());
		this.setReverse(index.isReverse());
		this.setTsId(index.getTsId());
		this.setInitial(index.getInitial());
		this.setNext(index.getNext());
		this.setMinextents(index.getMinextents());
		this.setCompressLevel(index.getCompressLevel());
		this.setUsedSpace(index.getUsedSpace());
		this.setOccupySpace(index.getOccupySpace());
	}
}
