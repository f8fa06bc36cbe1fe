/*
 * Stores one table's definition as mutable fields: a schema link, a comment, integer option codes,
 * flags, text-valued sizes, and lists for distribution, tablespaces and columns. Only the
 * schema-based methods derive anything: getSchemaId, getSchemaName and getFullName read the linked
 * Schema and fall back to empty text or the bare name when it is null. reset copies another
 * object's state into this one in place. It shares the schema and list objects instead of copying
 * them, so both tables then see any change made to those objects.
 */
package com.norrolix.manager.model;

import java.util.List;

/**
 * A table of a schema with its storage, logging, compression, distribution and huge-table options; the option codes are those the table dialog offers. The kind flags (huge, dynamic, sub-table, branch) are as the server reports them.
 */
public class Table extends DatabaseObject {
	/**
	 * May be null. The three schema-based methods each check for null before reading it, while
	 * getSchema returns it as is.
	 */
	private Schema schema;
	private String comment;
	/**
	 * Option codes are plain ints, and no range is checked in this class, so any value a setter
	 * receives is stored and later copied by reset. An unset code is 0.
	 */
	private int type;
	private int tableType;
	private int tempType;
	private int dbType;
	private int identityType;
	private boolean hugeTable;
	private boolean dynamicTable;
	private boolean subTable;
	/**
	 * The field and its getter share the name hasSubTable, which Java allows because fields and
	 * methods are separate namespaces. Callers read it with hasSubTable(), not an is-prefixed
	 * getter.
	 */
	private boolean hasSubTable;
	private boolean branch;
	private String branchList;
	private int branchOption;
	private boolean withDelta;
	private boolean addLogicLog;
	private boolean advancedLog;
	private int logOption;
	private int longRow;
	private boolean useLongRow;
	private boolean clusterPrimary;
	private int commitOption;
	private int counterOption;
	private int errorOption;
	private int rowMoveOption;
	private int segmentOption;
	private int lockType;
	private int compressOption;
	/**
	 * Column lists in this group are single strings, whereas unStateColumnList is a List. No
	 * splitting or joining happens in this class.
	 */
	private String compressColumnList;
	private String hugeCompressLevel;
	private String hugeCompressQuery;
	private int parallelOption;
	private String parallelDegree;
	private int distributeOption;
	private String distributeColumnList;
	/**
	 * Both distribution lists start as null and hold whatever list a setter receives, without a
	 * copy.
	 */
	private List<Distribute> distributeRangeList;
	private List<Distribute> distributeListList;
	private int hashPartMap;
	private String section;
	private String fileSize;
	private List<String> unStateColumnList;
	private List<TableSpace> tableSpaceList;
	private String indexTablespace;
	private String lobTablespace;
	/**
	 * This is the only field with a non-default start value. A new Table reports -1 here until it
	 * is set, and reset overwrites it with the source's value, including -1.
	 */
	private int lobTablespaceId = -1;
	/**
	 * Extent and fill values are kept as text, with no parsing, so empty or non-numeric text is
	 * stored unchanged.
	 */
	private String iniExtents;
	private String minExtents;
	private String nextExtents;
	private String fillFactor;
	/**
	 * spaceLimited is a separate flag, and nothing here checks limitSpace or usedSpace against it.
	 */
	private boolean spaceLimited;
	private String limitSpace;
	private String usedSpace;

	/**
	 * Gives empty text rather than null without a schema. For example, a table never given a
	 * schema returns an empty string here and from getSchemaName.
	 */
	public String getSchemaId() {
		return schema != null ? schema.getId() : "";
	}

	public String getSchemaName() {
		return schema != null ? schema.getName() : "";
	}

	/**
	 * The schema's full name, a dot and the table name; the name alone without a schema.
	 */
	@Override
	public String getFullName() {
		// With no schema the result is the base full name alone, with no leading dot.
		if (schema == null) {
			return super.getFullName();
		}
		// Example: if the schema's full name is SALES and the base full name is ORDERS, the result
		// is SALES.ORDERS.
		return new StringBuilder(schema.getFullName()).append('.').append(super.getFullName()).toString();
	}

	/**
	 * Copies the base fields and, when the source is a table, every table field; the schema and
	 * the lists are shared with the source.
	 */
	@Override
	public void reset(DatabaseObject dbobj) {
		// The base fields are copied before the type check, so even a source that is not a Table
		// updates the name and other base state.
		super.reset(dbobj);
		// For a source that is not a Table, every field declared below keeps its previous value. A
		// plain DatabaseObject source therefore changes only the base fields.
		if (!(dbobj instanceof Table)) {
			return;
		}
		Table table = (Table) dbobj;
		// This section must assign each field declared in this class; a field added above but not
		// copied here keeps its old value after reset.
		this.schema = table.schema;
		this.comment = table.comment;
		this.type = table.type;
		this.tableType = table.tableType;
		this.tempType = table.tempType;
		this.dbType = table.dbType;
		this.identityType = table.identityType;
		this.hugeTable = table.hugeTable;
		this.dynamicTable = table.dynamicTable;
		this.subTable = table.subTable;
		this.hasSubTable = table.hasSubTable;
		this.branch = table.branch;
		this.branchList = table.branchList;
		this.branchOption = table.branchOption;
		this.withDelta = table.withDelta;
		this.addLogicLog = table.addLogicLog;
		this.advancedLog = table.advancedLog;
		this.logOption = table.logOption;
		this.longRow = table.longRow;
		this.useLongRow = table.useLongRow;
		this.clusterPrimary = table.clusterPrimary;
		this.commitOption = table.commitOption;
		this.counterOption = table.counterOption;
		this.errorOption = table.errorOption;
		this.rowMoveOption = table.rowMoveOption;
		this.segmentOption = table.segmentOption;
		this.lockType = table.lockType;
		this.compressOption = table.compressOption;
		this.compressColumnList = table.compressColumnList;
		this.hugeCompressLevel = table.hugeCompressLevel;
		this.hugeCompressQuery = table.hugeCompressQuery;
		this.parallelOption = table.parallelOption;
		this.parallelDegree = table.parallelDegree;
		this.distributeOption = table.distributeOption;
		this.distributeColumnList = table.distributeColumnList;
		// Lists are assigned by reference, so after reset both tables hold the same list objects,
		// and adding or removing an element through either table changes both.
		this.distributeRangeList = table.distributeRangeList;
		this.distributeListList = table.distributeListList;
		this.hashPartMap = table.hashPartMap;
		this.section = table.section;
		this.fileSize = table.fileSize;
		this.unStateColumnList = table.unStateColumnList;
		this.tableSpaceList = table.tableSpaceList;
		this.indexTablespace = table.indexTablespace;
		this.lobTablespace = table.lobTablespace;
		this.lobTablespaceId = table.lobTablespaceId;
		this.iniExtents = table.iniExtents;
		this.minExtents = table.minExtents;
		this.nextExtents = table.nextExtents;
		this.fillFactor = table.fillFactor;
		this.spaceLimited = table.spaceLimited;
		this.limitSpace = table.limitSpace;
		this.usedSpace = table.usedSpace;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTableType() {
		return tableType;
	}

	public void setTableType(int tableType) {
		this.tableType = tableType;
	}

	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	public int getIdentityType() {
		return identityType;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public boolean isHugeTable() {
		return hugeTable;
	}

	public void setHugeTable(boolean hugeTable) {
		this.hugeTable = hugeTable;
	}

	public boolean isDynamicTable() {
		return dynamicTable;
	}

	public void setDynamicTable(boolean dynamicTable) {
		this.dynamicTable = dynamicTable;
	}

	public boolean isSubTable() {
		return subTable;
	}

	public void setSubTable(boolean subTable) {
		this.subTable = subTable;
	}

	/**
	 * Returns the stored flag, which reset copies from the source along with the other flags.
	 */
	public boolean hasSubTable() {
		return hasSubTable;
	}

	public void setHasSubTable(boolean hasSubTable) {
		this.hasSubTable = hasSubTable;
	}

	public boolean isBranch() {
		return branch;
	}

	public void setBranch(boolean branch) {
		this.branch = branch;
	}

	public String getBranchList() {
		return branchList;
	}

	public void setBranchList(String branchList) {
		this.branchList = branchList;
	}

	public int getBranchOption() {
		return branchOption;
	}

	public void setBranchOption(int branchOption) {
		this.branchOption = branchOption;
	}

	public boolean isWithDelta() {
		return withDelta;
	}

	public void setWithDelta(boolean withDelta) {
		this.withDelta = withDelta;
	}

	public boolean isAddLogicLog() {
		return addLogicLog;
	}

	public void setAddLogicLog(boolean addLogicLog) {
		this.addLogicLog = addLogicLog;
	}

	public boolean isAdvancedLog() {
		return advancedLog;
	}

	public void setAdvancedLog(boolean advancedLog) {
		this.advancedLog = advancedLog;
	}

	public int getLogOption() {
		return logOption;
	}

	public void setLogOption(int logOption) {
		this.logOption = logOption;
	}

	public int getLongRow() {
		return longRow;
	}

	public void setLongRow(int longRow) {
		this.longRow = longRow;
	}

	public boolean isUseLongRow() {
		return useLongRow;
	}

	public void setUseLongRow(boolean useLongRow) {
		this.useLongRow = useLongRow;
	}

	public boolean isClusterPrimary() {
		return clusterPrimary;
	}

	public void setClusterPrimary(boolean clusterPrimary) {
		this.clusterPrimary = clusterPrimary;
	}

	public int getCommitOption() {
		return commitOption;
	}

	public void setCommitOption(int commitOption) {
		this.commitOption = commitOption;
	}

	public int getCounterOption() {
		return counterOption;
	}

	public void setCounterOption(int counterOption) {
		this.counterOption = counterOption;
	}

	public int getErrorOption() {
		return errorOption;
	}

	public void setErrorOption(int errorOption) {
		this.errorOption = errorOption;
	}

	public int getRowMoveOption() {
		return rowMoveOption;
	}

	public void setRowMoveOption(int rowMoveOption) {
		this.rowMoveOption = rowMoveOption;
	}

	public int getSegmentOption() {
		return segmentOption;
	}

	public void setSegmentOption(int segmentOption) {
		this.segmentOption = segmentOption;
	}

	public int getLockType() {
		return lockType;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

	public int getCompressOption() {
		return compressOption;
	}

	public void setCompressOption(int compressOption) {
		this.compressOption = compressOption;
	}

	public String getCompressColumnList() {
		return compressColumnList;
	}

	public void setCompressColumnList(String compressColumnList) {
		this.compressColumnList = compressColumnList;
	}

	public String getHugeCompressLevel() {
		return hugeCompressLevel;
	}

	public void setHugeCompressLevel(String hugeCompressLevel) {
		this.hugeCompressLevel = hugeCompressLevel;
	}

	public String getHugeCompressQuery() {
		return hugeCompressQuery;
	}

	public void setHugeCompressQuery(String hugeCompressQuery) {
		this.hugeCompressQuery = hugeCompressQuery;
	}

	public int getParallelOption() {
		return parallelOption;
	}

	public void setParallelOption(int parallelOption) {
		this.parallelOption = parallelOption;
	}

	public String getParallelDegree() {
		return parallelDegree;
	}

	public void setParallelDegree(String parallelDegree) {
		this.parallelDegree = parallelDegree;
	}

	public int getDistributeOption() {
		return distributeOption;
	}

	public void setDistributeOption(int distributeOption) {
		this.distributeOption = distributeOption;
	}

	public String getDistributeColumnList() {
		return distributeColumnList;
	}

	public void setDistributeColumnList(String distributeColumnList) {
		this.distributeColumnList = distributeColumnList;
	}

	public List<Distribute> getDistributeRangeList() {
		// Returns the stored list itself, not a copy, so changes made by the caller alter this
		// table and any table that shares the list through reset.
		return distributeRangeList;
	}

	public void setDistributeRangeList(List<Distribute> distributeRangeList) {
		this.distributeRangeList = distributeRangeList;
	}

	public List<Distribute> getDistributeListList() {
		return distributeListList;
	}

	public void setDistributeListList(List<Distribute> distributeListList) {
		this.distributeListList = distributeListList;
	}

	public int getHashPartMap() {
		return hashPartMap;
	}

	public void setHashPartMap(int hashPartMap) {
		this.hashPartMap = hashPartMap;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public List<String> getUnStateColumnList() {
		return unStateColumnList;
	}

	public void setUnStateColumnList(List<String> unStateColumnList) {
		// Stores the given list reference without a copy; null is accepted and kept.
		this.unStateColumnList = unStateColumnList;
	}

	public List<TableSpace> getTableSpaceList() {
		// Gives the stored tablespace list itself, which may be null if it was never set.
		return tableSpaceList;
	}

	public void setTableSpaceList(List<TableSpace> tableSpaceList) {
		this.tableSpaceList = tableSpaceList;
	}

	public String getIndexTablespace() {
		return indexTablespace;
	}

	public void setIndexTablespace(String indexTablespace) {
		this.indexTablespace = indexTablespace;
	}

	public String getLobTablespace() {
		return lobTablespace;
	}

	public void setLobTablespace(String lobTablespace) {
		this.lobTablespace = lobTablespace;
	}

	public int getLobTablespaceId() {
		return lobTablespaceId;
	}

	public void setLobTablespaceId(int lobTablespaceId) {
		// Accepts any int, including -1, the value a new Table starts with.
		this.lobTablespaceId = lobTablespaceId;
	}

	public String getIniExtents() {
		return iniExtents;
	}

	public void setIniExtents(String iniExtents) {
		this.iniExtents = iniExtents;
	}

	public String getMinExtents() {
		return minExtents;
	}

	public void setMinExtents(String minExtents) {
		this.minExtents = minExtents;
	}

	public String getNextExtents() {
		return nextExtents;
	}

	public void setNextExtents(String nextExtents) {
		this.nextExtents = nextExtents;
	}

	public String getFillFactor() {
		return fillFactor;
	}

	public void setFillFactor(String fillFactor) {
		this.fillFactor = fillFactor;
	}

	public boolean isSpaceLimited() {
		return spaceLimited;
	}

	public void setSpaceLimited(boolean spaceLimited) {
		this.spaceLimited = spaceLimited;
	}

	public String getLimitSpace() {
		return limitSpace;
	}

	public void setLimitSpace(String limitSpace) {
		this.limitSpace = limitSpace;
	}

	public String getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(String usedSpace) {
		// Stored as given; nothing in this class derives or updates it from other fields.
		this.usedSpace = usedSpace;
	}
}
