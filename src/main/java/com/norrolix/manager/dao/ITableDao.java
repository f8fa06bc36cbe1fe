/*
 * Declares the data-access contract for tables and the objects tied to them: columns, indexes,
 * primary and foreign keys, check and unique constraints, external tables, partitions, snapshots,
 * record levels and tablespace moves. Many changing operations come in pairs: a void method that
 * takes the change, and a build method with the same leading parameters that returns DDL as a
 * String or List<String>, sometimes with extra trailing flags. Search methods share one filter set
 * of schema name, name-matching flags, initial name and visibility. Most paged searches have a
 * count method that takes the same leading filters without offset, limit and orderBy.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Identity;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.LockedObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceMoveInfo;
import com.norrolix.manager.model.UniqueConstraint;

import java.util.List;

/**
 * 表功能的数据库操作
 */
public interface ITableDao {

	/**
	 * 获取表所占物理空间和已用物理空间
	 * 
	 * @param schema
	 * @param table
	 * @param tableSpaceId
	 * @return long[] 第一项为表所占物理空间，第二项为已用物理空间
	 */
	public long[] getTableUsedAndOccupySpace(String schema, String table, int tableSpaceId);

	/**
	 * 获取表信息
	 * 
	 * @param schema
	 *            schema
	 * @param tableSpaceId
	 * @param onlyVisible
	 * @return
	 */
	public List<Table> getTables(Schema schema, int tableSpaceId, boolean onlyVisible);

	/**
	 * 根据schema和父表信息获取子表信息
	 * 
	 * @param schema
	 * @param parentTable
	 * @param tableSpaceId
	 * @param onlyVisible
	 * @return
	 */
	public List<Table> getTables(Schema schema, Table parentTable, int tableSpaceId, boolean onlyVisible);

	/**
	 * The first four parameters have the same types as the Schema, Table, int, boolean overload,
	 * but here the int is a table type rather than a tablespace id. Adding or dropping the
	 * trailing orderBy argument therefore silently changes what that int means.
	 */
	public List<Table> getTables(Schema schema, Table parentTable, int tableType, boolean contains,
			OrderByObject orderBy);

	/**
	 * A later overload takes the same arguments minus tableSpaceId, so dropping the int argument
	 * switches to it; iteratorSubTables, onlyVisible, tableName and highOrder keep the same
	 * relative order in both.
	 */
	public List<Table> getTables(Schema schema, Table parentTable, boolean iteratorSubTables, int tableSpaceId,
			boolean onlyVisible, String tableName, boolean highOrder);

	/**
	 * Paged table search in which offset and limit pick the page and orderBy the sort.
	 * getTablesCount takes exactly the first eleven parameters here, so pass identical filter
	 * values to both when a page is shown with its total.
	 */
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			int forTableSpaceId, boolean containSubType, boolean containChildTable, long offset, long limit,
			OrderByObject orderBy);

	/**
	 * 根据id获取表信息
	 * 
	 * @param id
	 * @return
	 */
	public Table getTableById(String id);

	/**
	 * Looks the table up by plain schema and table names, whereas getTableById takes the id as a
	 * String.
	 */
	public Table getTableByName(String schemaName, String tableName);

	public List<Table> getDynamicTable(Schema schema);

	/**
	 * Its parameters are, in order, the leading filters of the paged getTables that ends with
	 * containChildTable, offset, limit and orderBy. The overloads that take an id list have no
	 * matching count method.
	 */
	public int getTablesCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			int forTableSpaceId, boolean containSubType);

	/**
	 * Keeps the leading filters of the showPartition search but has containPartition in that slot
	 * and an id list in place of containSubType. It adds flags for dropped tables and row data
	 * before offset, limit and orderBy.
	 */
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean containPartition, int forTableSpaceId, List<Integer> ids, boolean containChildTable,
			boolean containDropedTables, boolean containRows, long offset, long limit, OrderByObject orderBy);

	/**
	 * Identical to the previous overload apart from the trailing forRowsNum flag; leaving that
	 * flag out selects the other overload.
	 */
	public List<Table> getTables(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean containPartition, int forTableSpaceId, List<Integer> ids, boolean containChildTable,
			boolean containDropedTables, boolean containRows, long offset, long limit, OrderByObject orderBy,
			boolean forRowsNum);

	/**
	 * The int here is a visibility value, while the three-argument overload takes an int type plus
	 * a list of types.
	 */
	public List<String> getTableNames(String schemaName, int visible);

	public List<String> getTableNames(String schemaName, int type, List<Integer> types);

	/**
	 * Pairs with buildDropDDL, which takes the same table and cascade flag and returns the
	 * statement as a String.
	 */
	public void dropTable(Table table, boolean cascade);

	public boolean checkTableExist(Table table);

	public boolean checkTableExist(String schemaName, String tableName);

	public boolean checkParallelSupport();

	public boolean checkSegmentSupport();

	/**
	 * Pairs with the four-argument-plus-createComment buildTableCreateDDL, whose List<String>
	 * result can hold more than one statement.
	 */
	public void createTable(Table table, SQLColumn[] columns, String tableSpaceName, List<String> engineParameter);

	public List<String> buildTableCreateDDL(Table table, SQLColumn[] columns, String tableSpaceName,
			List<String> engineParameter, boolean createComment);

	/**
	 * Adds partitionSqlList after engineParameter; its build counterpart keeps that order and then
	 * appends createComment.
	 */
	public void createTable(Table table, SQLColumn[] columns, String tableSpaceName, List<String> engineParameter,
			List<String> partitionSqlList);

	public List<String> buildTableCreateDDL(Table table, SQLColumn[] columns, String tableSpaceName,
			List<String> engineParameter, List<String> partitionSqlList, boolean createComment);

	/**
	 * partitionModels, columns, models and group1 are all PartitionModel[], and
	 * subPartitionModels, subColumns and subGroup2 are all SubPartition[]. Arguments of the same
	 * type can be swapped without a compile error, so pass them strictly by position.
	 */
	public String buildPartitionSql(int partitionRunTimeType, int partitionLevel, String intervalValue,
			PartitionModel[] partitionModels, SubPartition[] subPartitionModels, String subPartitionLimit,
			boolean isChild, String tableName, PartitionModel[] columns, SubPartition[] subColumns,
			PartitionModel[] models, String interval, PartitionModel[] group1, SubPartition[] subGroup2, String subStore);

	public void usingLongRow(Table table, boolean enable);

	public void withDelta(Table table, boolean enable);

	public void advancedLog(Table table, boolean enable, boolean policySet);

	public void truncateTable(Table table);

	public void rebuildTable(Table table);

	public void rebuildTableColumn(Table table);

	public void resetTableLob(Table table);

	public void resetTableStatistic(Table table);

	/**
	 * estimate, hasPercent and includeIndex are three adjacent booleans, so a swapped argument
	 * still compiles; updateIndexStatistic takes only the first two.
	 */
	public void updateTableStatistic(Table table, boolean estimate, boolean hasPercent, boolean includeIndex);

	public String getTableDDL(Table table);

	/**
	 * Adds a tabDDLVersion int to the one-argument getTableDDL.
	 */
	public String getTableDDL(Table table, int tabDDLVersion);

	public String getTableCommentDDL(Table table);

	public void renameTable(Table table, String newName);

	/**
	 * The four TableCreateColumnModel lists (add, modify, delete, replace) are passed in that
	 * order. buildTableModifyDDL takes the same six arguments and appends commit and
	 * quotoToPartition.
	 */
	public void modifyTable(Table table, Table newTable, List<TableCreateColumnModel> newAddColumnList,
			List<TableCreateColumnModel> newModifyColumns, List<TableCreateColumnModel> newDeleteColumns,
			List<TableCreateColumnModel> newReplaceColumns);

	public List<String> buildTableModifyDDL(Table originalTable, Table modifiedTable,
			List<TableCreateColumnModel> newAddColumnList, List<TableCreateColumnModel> newModifyColumnList,
			List<TableCreateColumnModel> newDeleteColumnList, List<TableCreateColumnModel> newReplaceColumnList,
			boolean commit, boolean quotoToPartition);

	/**
	 * Extends the six-argument modifyTable with the modifyPartitionSql and revertPartitionSql
	 * string lists. Its build counterpart takes the same eight arguments and then commit and
	 * quotoToPartition.
	 */
	public void modifyTable(Table table, Table newTable, List<TableCreateColumnModel> newAddColumnList,
			List<TableCreateColumnModel> newModifyColumns, List<TableCreateColumnModel> newDeleteColumns,
			List<TableCreateColumnModel> newReplaceColumns, List<String> modifyPartitionSql,
			List<String> revertPartitionSql);

	public List<String> buildTableModifyDDL(Table table, Table newTable, List<TableCreateColumnModel> newAddColumnList,
			List<TableCreateColumnModel> newModifyColumns, List<TableCreateColumnModel> newDeleteColumns,
			List<TableCreateColumnModel> newReplaceColumns, List<String> modifyPartitionSql,
			List<String> revertPartitionSql, boolean commit, boolean quotoToPartition);

	/**
	 * Shares the name modifyTable but takes only engine parameters, with no column lists.
	 */
	public void modifyTable(Table table, List<String> engineParameter);

	public void modifyTableCompress(Table table);

	public void modifyTableSpaceLimit(Table table, String limitType, boolean enable);

	public void logicLog(Table table, boolean enable);

	/**
	 * queryComment is the only switch on this column lookup; getTableColumn and
	 * getTableIndexColumn take the table alone.
	 */
	public List<Column> getColumns(Table table, boolean queryComment);

	public List<Column> getDynamicTableColumns(Table table);

	public List<Column> getTableIndexColumn(Table table);

	public List<Column> getTableColumn(Table table);

	public boolean checkPrimaryKeyColumn(Column column);

	public Identity checkColumnIdentity(Column column);

	public List<Identity> getTableIdentityColumns(Table table);

	public List<String> getColumnNames(Table table);

	/**
	 * Four overloads take either a Table or schema and table names, each with or without
	 * showSystemColumns.
	 */
	public List<String> getColumnNames(Table table, boolean showSystemColumns);

	public List<String> getColumnNames(String schemaName, String tableName);

	public List<String> getColumnNames(String schemaName, String tableName, boolean showSystemColumns);

	/**
	 * Uses the nested List<List<String>> shape that getPrimaryKeyColumnsWithType also returns.
	 */
	public List<List<String>> getColumnNamesWithType(Table table);

	public List<String> getCompressColumns(Table table);

	public void renameColumn(Column column, String newName);

	public void dropColumn(Column column, boolean cascade);

	public void updateColumnStatistic(Column column);

	public void resetColumnStatistic(Column column);

	public boolean getColumnAutoEncrypt();

	public void visibleColumn(Column column, boolean visible);

	public boolean checkIndexExist(Index index);

	/**
	 * buildIndexCreateDDL takes the same four arguments and returns a single String.
	 */
	public void createIndex(Index index, TableSpace tableSpace, IndexColumn[] indexColumns, boolean isAdvanced);

	public String buildIndexCreateDDL(Index index, TableSpace tableSpace, IndexColumn[] indexColumns,
			boolean isAdvanced);

	public List<Index> getTableIndexes(Table table);

	public List<Index> getTableIndexes(Table table, String initialName, boolean highOrder);

	public List<Index> getTableIndexs(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan,
			long offset, long limit, OrderByObject orderBy);

	public int getTableIndexsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan);

	/**
	 * Takes the same arguments as the other getTableIndexs plus a count flag before orderBy;
	 * getTableIndexsCount takes only the first nine.
	 */
	public List<Index> getTableIndexs(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean includeOrphan,
			long offset, long limit, boolean count, OrderByObject orderBy);

	public List<Integer> getTableUniqueIndex(Table table);

	public List<String> getTableUnqieIndexColumnName(Table table, int compositeUniqueIndexFlag);

	public void dropTableIndex(Index index);

	public String buildTableIndexDeleteDDL(Index index);

	/**
	 * index and newIndex, newTableSpace and tableSpace, and indexKeys and newIndexKeys are
	 * same-typed pairs. The tablespace pair is ordered new before old while the other two are old
	 * before new, so a swap compiles unnoticed.
	 */
	public void modifyIndex(Index index, Index newIndex, TableSpace newTableSpace, TableSpace tableSpace,
			IndexColumn[] indexKeys, IndexColumn[] newIndexKeys);

	public List<String> buildIndexModifyDDL(Index index, Index newIndex, TableSpace newTableSpace,
			TableSpace tableSpace, IndexColumn[] indexKeys, IndexColumn[] newIndexKeys);

	/**
	 * Takes the same six arguments as buildIndexModifyDDL but returns one String instead of a
	 * list.
	 */
	public String buildIndexModifyDDL2(Index index, Index newIndex, TableSpace newTableSpace, TableSpace tableSpace,
			IndexColumn[] indexKeys, IndexColumn[] newIndexKeys);

	public void rebuildIndex(Index index);

	public String buildRebuildIndexDDL(Index index);

	public void resetIndexStatistic(Index index);

	public void updateIndexStatistic(Index index, boolean estimate, boolean hasPercent);

	public List<IndexColumn> getIndexColumns(Index index);

	public String getIndexDDL(Index index);

	public List<String> getTableIndexDDL(Table table);

	public void visibleIndex(Index index, boolean visible);

	public String buildIndexVisibleDDL(Index index, boolean visible);

	public void monitorIndex(Index index, boolean monitor);

	public void renameIndex(Index index, String newName);

	public String buildIndexRenameDDL(Index index, String newName);

	public void disableIndex(Index index);

	public String buildIndexDisableDDL(Index index);

	public PrimaryKey getPrimaryKey(Table table);

	public int getPrimaryKeyCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition);

	/**
	 * The count and the list take the same nine filters; the list adds offset, limit and orderBy.
	 */
	public List<PrimaryKey> getPrimayKey(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			long offset, long limit, OrderByObject orderBy);

	public List<ForeignKey> getForeignKey(Table table);

	public int getForeignKeyCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition);

	public List<ForeignKey> getForeignKey(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition,
			long offset, long limit, OrderByObject orderBy);

	public void updateForeignKeyId(ForeignKey foreignKey);

	public void createPrimayKey(PrimaryKey primaryKey, String[] columns);

	public String buildPrimaryKeyCreateDDL(PrimaryKey primaryKey, String[] columns);

	/**
	 * refPTable goes with refPCols and refCTable with refCCols. buildForeignKeyCreateDDL takes the
	 * same five arguments.
	 */
	public void createForeignKey(ForeignKey foreignKey, Table refPTable, String[] refPCols, Table refCTable,
			String[] refCCols);

	public String buildForeignKeyCreateDDL(ForeignKey foreignKey, Table refPTable, String[] refPCols, Table refCTable,
			String[] refCCols);

	/**
	 * refPTableschemaName, refPTableName and tablePKeys describe one side, and
	 * refCTableschemaName, refCTableName and tableFKeys describe the other, each in schema, table,
	 * columns order.
	 */
	public String buildForeignKeyCreateDDL(ForeignKey foreignKey, String refPTableschemaName, String refPTableName,
			String[] tablePKeys, String refCTableschemaName, String refCTableName, String[] tableFKeys);

	public List<String> getPrimaryKeyColumns(Table table, boolean visible);

	public List<List<String>> getPrimaryKeyColumnsWithType(Table table);

	public List<List<String>> getPrimaryKeyColumnsWithType(String schemaName, String tableName);

	public Table getForeignKeyRefTable(ForeignKey foreignKey);

	public List<Table> getForeignKeyRefedTables(Table table);

	public List<Table> getTablesReferringToMe(String tableId);

	public List<String> getForeignKeyColumnNames(ForeignKey foreignKey);

	public List<Column> getForeignKeyColumns(ForeignKey foreignKey);

	public List<String> getForeignKeyRefColumnNames(ForeignKey foreignKey);

	public List<Column> getForeignKeyRefColumns(ForeignKey foreignKey);

	/**
	 * Takes curPrimaryKey, newPrimaryKey and addPrimaryKey in the same order as modifyPrimayKey.
	 */
	public String buildPrimaryKeyModifyDDL(PrimaryKey curPrimaryKey, String[] newPrimaryKey, String[] addPrimaryKey);

	public void modifyPrimayKey(PrimaryKey curPrimaryKey, String[] newPrimaryKey, String[] addPrimaryKey);

	/**
	 * refCTable is typed ForeignKey here, while refPTable is a Table.
	 */
	public void modifyForeignKey(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable);

	/**
	 * Adds the String[] refPTableColumnNames2 after the five arguments that modifyForeignKey
	 * takes. The five-argument overload that follows matches modifyForeignKey exactly.
	 */
	public String buildForeignKeyModifyDDL(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable, String[] refPTableColumnNames2);

	public String buildForeignKeyModifyDDL(ForeignKey foreignKey, String[] refPTableColumnNames, Table refPTable,
			String[] refCTableColumnNames, ForeignKey refCTable);

	public void dropKey(Key key, boolean cascade);

	public String buildKeyDropDDL(Key key, boolean cascade);

	public void renameKey(Key key, String newName);

	public String buildKeyRenameDDL(Key key, String newName);

	public void renameConstraint(Constraint object, String newName);

	public String buildConstraintRenameDDL(Constraint object, String newName);

	/**
	 * Takes a DatabaseObject rather than a Constraint. buildResetConstraintValidDDL covers both
	 * directions through a table, a constraint name and an enable flag.
	 */
	public void enableConstraint(DatabaseObject object);

	public void disableConstraint(DatabaseObject object);

	public String buildResetConstraintValidDDL(Table table, String constraintName, boolean enable);

	public List<CheckConstraint> getCheckConstraints(Table table);

	/**
	 * Like the key searches, it has a count method over the same nine filters without offset,
	 * limit and orderBy.
	 */
	public List<CheckConstraint> getCheckConstraints(String schemaName, boolean tableNameOnly, boolean highOrder,
			String objectName, boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean showPartition, long offset, long limit, OrderByObject orderBy);

	public int getCheckConstraintsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition);

	public List<Column> getCheckConstraintColumns(CheckConstraint constraint);

	public List<UniqueConstraint> getUniqueConstraints(Table table);

	public List<UniqueConstraint> getUniqueConstraints(String schemaName, boolean tableNameOnly, boolean highOrder,
			String objectName, boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible,
			boolean showPartition, long offset, long limit, OrderByObject orderBy);

	public int getUniqueConstraintsCount(String schemaName, boolean tableNameOnly, boolean highOrder, String objectName,
			boolean containPrefix, boolean startWith, String initialName, boolean onlyVisible, boolean showPartition);

	public List<Column> getUniqueConstraintColumns(UniqueConstraint constraint);

	/**
	 * Takes an ownerName alongside the constraint, which getUniqueConstraintColumns does not.
	 */
	public List<String> getUniqueConstraintColumnNames(UniqueConstraint constraint, String ownerName);

	public void createCheckConstraint(CheckConstraint constraint);

	public String buildCheckConstraintCreateDDL(CheckConstraint constraint);

	public void createUniqueConstraint(UniqueConstraint constraint);

	public String buildUniqueConstraintCreateDDL(UniqueConstraint constraint);

	/**
	 * The original constraint comes first and the modified one second, as in
	 * buildCheckConstraintModifyDDL.
	 */
	public void modifyCheckConstraint(CheckConstraint originalConstraint, CheckConstraint modifiedConstraint);

	public String buildCheckConstraintModifyDDL(CheckConstraint originalConstraint, CheckConstraint modifiedConstraint);

	public void modifyUniqueConstraint(UniqueConstraint originalConstraint, UniqueConstraint modifiedConstraint);

	public String buildUniqueConstraintModifyDDL(UniqueConstraint originalConstraint,
			UniqueConstraint modifiedConstraint);

	public void dropConstraint(Constraint constraint, boolean cascade);

	public String buildConstraintDropDDL(Constraint constraint, boolean cascade);

	/**
	 * Picks constraints by a String objectType on the table rather than by a Constraint object.
	 */
	public void dropTableConstraint(Table table, String objectType, boolean cascade);

	public String buildTableConstriantDropDDL(Table table, String objectType, boolean cascade);

	public List<ExternalTable> getExternalTables(Schema schema, boolean containViewOwner);

	/**
	 * A filtered external-table lookup without offset or limit and without a count method.
	 */
	public List<ExternalTable> getExternalTables(String schemaName, boolean containViewOwner, boolean tableNameOnly,
			String objectName, boolean containPrefix, boolean onlyVisible, boolean showPartition,
			OrderByObject orderBy);

	/**
	 * The build counterpart takes the same arguments and then addExternEnable.
	 */
	public void createExternalTable(ExternalTable externalTable, SQLColumn[] columns);

	public void modifyExternalTable(ExternalTable externalTable, ExternalTable modifiedTable, SQLColumn[] addColumns,
			SQLColumn[] dropColumns);

	public List<String> buildExternalTableCreateDDL(ExternalTable externalTable, SQLColumn[] columns,
			boolean addExternEnable);

	public List<String> buildExternalTableModifyDDL(ExternalTable externalTable, ExternalTable modifiedTable,
			SQLColumn[] addColumns, SQLColumn[] dropColumns, boolean addExternEnable);

	/**
	 * buildPartitionManager has the same parameter types in the same positions, so arguments can
	 * be passed through one to one. sum, tableSpaceId, compresStr and unlogStr are all Strings and
	 * are told apart only by position.
	 */
	public void managerPartition(Table table, List<PartitionModel> selectPartitionModels,
			List<String> selectSubPartitionModels, String partitionName, List<String> partitionValues,
			List<PartitionModel> updatePartitions, String eleType, String limitType, String sum,
			boolean autoAddSubpartition, String tableSpaceId, String compresStr, String unlogStr);

	public List<String> buildPartitionManager(Table table, List<PartitionModel> selectPartitionModels,
			List<String> selectSubPartitionModels, String partitionType, List<String> clearPartitionCompress,
			List<PartitionModel> parList2, String eleType, String limitType, String sum,
			boolean autoAddSubpartition, String tableSpaceId, String compresStr, String unlogStr);

	public List<String> getPartitionColumns(Table table);

	/**
	 * columns, queryId and queryName are untyped Object arrays and the four has flags are adjacent
	 * booleans, so the compiler checks neither their types nor their order.
	 */
	public String buildQueryDDL(Object[] columns, Object[] queryId, Object[] queryName, boolean hasLable,
			boolean hasPolicy, boolean hasOlap, boolean hasShortcuts);

	public void createSnapshot(Table table, String name, String comment);

	public String buildSnapshotCreateDDL(Table table, String name, String comment);

	public List<Integer[]> getRecordLevel(String schema, String tableName, List<String> columns);

	public List<String[]> getRecords(Table table, String[] columns, String selectSql);

	public Integer cmpLevel(int level, int allLabelLevel);

	public boolean checkUserToTable(String schemaName, String privsName, String owner, int type);

	/**
	 * Takes a user name first and inserts tableName before type; privsName and owner keep the
	 * order used in checkUserToTable.
	 */
	public boolean checkUserToColumn(String userName, String privsName, String owner, String tableName, int type);

	public String getOwnerTableSpace(Table table);

	public String getLobTableSpace(Table table);

	/**
	 * getOwnerTableSpace is overloaded for Table and Index, while getLobTableSpace is a separate
	 * Table-only lookup.
	 */
	public String getOwnerTableSpace(Index index);

	/**
	 * Four String parameters in schema, user, table, column order; the compiler cannot catch a
	 * swap.
	 */
	public void revokeSelectFromUser(String schemaName,String userName, String tableName, String colName);

	/**
	 * level is a String here, while cmpLevel takes int levels and getRecordLevel returns Integer
	 * arrays.
	 */
	public void adjustRecordLevel(String schemaName, String tableName, String[] columns, String level,
			List<SQLRow> list);

	/**
	 * Same as the overload with tableSpaceId, with that int left out.
	 */
	public List<Table> getTables(Schema schema, Table parentTable, boolean iteratorSubTables, boolean onlyVisible,
			String tableName, boolean highOrder);

	/**
	 * Same as getTables(Schema, int, boolean) without the tablespace id.
	 */
	public List<Table> getTables(Schema schema, boolean onlyVisible);

	/**
	 * Returns a plain Object, so the caller must know the shape of the result for the statement it
	 * passes. Declared without public, but as an interface method it is public anyway.
	 */
	Object executeSql(String sql);

	public boolean tableCanModify(Table table);

	public String buildDropDDL(Table table, boolean cascade);

	public String buildColumnDropDDL(Column column, boolean cascade);

	/**
	 * Overloads the long buildPartitionSql with two short forms: one takes a partition type and a
	 * Partition, the other a table id and a partition name.
	 */
	public String buildPartitionSql(int type, Partition partition);

	public String buildPartitionSql(String tableId, String forPartitionName);

	/**
	 * buildMoveTableSpaceDDL takes the same move info and parallelNumber and returns one String.
	 */
	public void moveTableSpace(TableSpaceMoveInfo tableSpaceMoveInfo, int parallelNumber);

	public String buildMoveTableSpaceDDL(TableSpaceMoveInfo tableSpaceMoveInfo, int parallelNumber);

	/**
	 * Declared without public, like executeSql, and public all the same as an interface method.
	 */
	List<LockedObject> getLockedObjectList(Table table);
}
