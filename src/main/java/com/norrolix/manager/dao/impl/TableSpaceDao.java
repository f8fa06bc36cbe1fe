/*
 * Reads tablespaces, their data files, storage paths, indexes, tables and users from the server's
 * catalog and dynamic views, and builds and runs the DDL that creates, alters, moves, renames,
 * switches and drops ordinary and huge tablespaces. Each read method builds its SQL text and,
 * alongside it, a list of bound parameters in placeholder order, then maps the rows through a
 * ResultSetProcessor; tsProcessor serves both the ordinary and the huge lists. Create, modify,
 * move and drop each pair a build...DDL method, which returns the statements, with a method that
 * passes them to executes or update, so the same statements can be shown or run. The modify
 * builders first query the current files or paths and emit statements only for what differs.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.model.HugeTableSpaceTable;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.manager.model.TableSpaceIndex;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.manager.model.TableSpaceTable;
import com.norrolix.manager.model.TableSpaceUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tablespaces (V$TABLESPACE) with their data files (V$DATAFILE, sizes kept in pages there and
 * given to the models in megabytes), the objects and users on them, and huge tablespaces
 * (V$HUGE_TABLESPACE, V$HUGE_TABLESPACE_PATH).
 */
@Service
public class TableSpaceDao extends ToolJdbcDao implements ITableSpaceDao {

	/** The tablespaces the server keeps for itself. */
	private static final String SYSTEM_NAMES = "('SYSTEM', 'ROLL', 'RLOG', 'TEMP')";

	/**
	 * The always-true 1 = 1 lets every filter be appended as " and ..." without checking whether
	 * it is the first; the four selected columns are the positions 1 to 4 that tsProcessor reads.
	 */
	private static final String TS_SELECT = "select TS.ID, TS.NAME, TS.TYPE$, TS.STATUS$ from V$TABLESPACE TS where 1 = 1";

	/** In DPC mode 3 the raft group of the tablespace follows: its name in V$RAFT_INFO, none when it is in no raft group. */
	private static final String TS_RAFT_SELECT = "select TS.ID, TS.NAME, TS.TYPE$, TS.STATUS$,"
			+ " (select max(R.RAFT_NAME) from V$RAFT_INFO R where R.RAFT_ID = TS.RAFT_ID) from V$TABLESPACE TS where 1 = 1";

	/**
	 * The query is chosen from the session in SessionContext on every call, not cached; with no
	 * current session the plain four-column query is used.
	 */
	private static String tsSelect() {
		Session session = SessionContext.currentSession();
		return session != null && session.getDpcMode() == 3 ? TS_RAFT_SELECT : TS_SELECT;
	}

	/**
	 * Sortable columns passed to CatalogFilter.order, with TS.ID given there as the default sort
	 * column.
	 */
	private static final String[] ORDER_COLUMNS = { "TS.NAME", "TS.TYPE$", "TS.STATUS$" };

	/** Megabytes of a size in pages. */
	private static final String PAGES_TO_MB = " * (select max(PAGE_SIZE) from V$DATABASE) / 1048576";

	/**
	 * Builds a HugeTableSpace for every row when huge is set, which is what lets asHuge cast the
	 * elements later; otherwise it builds a plain TableSpace.
	 */
	private static ResultSetProcessor<List<TableSpace>> tsProcessor(final boolean huge) {
		return new ResultSetProcessor<List<TableSpace>>() {
			@Override
			public List<TableSpace> process(ResultSet rs) throws SQLException {
				List<TableSpace> list = new ArrayList<>();
				while (rs.next()) {
					TableSpace ts = huge ? new HugeTableSpace() : new TableSpace();
					ts.setId(rs.getString(1));
					ts.setName(rs.getString(2));
					ts.setType(rs.getInt(3));
					ts.setStatus(rs.getInt(4));
					// The fifth column is detected from the result metadata, not from the session,
					// so the processor matches whichever select actually ran; only TS_RAFT_SELECT
					// has that column, and its value goes through StringUtil.trimToEmpty.
					if (rs.getMetaData().getColumnCount() > 4) {
						ts.setRaftName(StringUtil.trimToEmpty(rs.getString(5)));
					}
					list.add(ts);
				}
				return list;
			}
		};
	}


	/**
	 * Used for the raft and buffer pool group names in CREATE TABLESPACE, which are written as
	 * names and not as string literals.
	 */
	private static String quoteName(String name) {
		return CatalogFilter.quote(name);
	}

	@Override
	public List<TableSpace> getTableSpaces(String schemaName, boolean containSystem) {
		// Type 0 adds no type condition, so this lists tablespaces of every type.
		return getTableSpaces(schemaName, containSystem, 0);
	}

	/**
	 * Tablespaces (of the given type, 0 for every type), holding tables of schemaName when it is
	 * given; the server's own tablespaces only with containSystem.
	 */
	@Override
	public List<TableSpace> getTableSpaces(String schemaName, boolean containSystem, int tableSpaceId) {
		StringBuilder sql = new StringBuilder(tsSelect());
		List<Object> params = new ArrayList<>();
		// The fixed name list is written into the text rather than bound, and it adds no entry to
		// params.
		if (!containSystem) {
			sql.append(" and TS.NAME not in ").append(SYSTEM_NAMES);
		}
		// The value is compared with TS.TYPE$; only a positive value adds the condition and its
		// bound parameter.
		if (tableSpaceId > 0) {
			sql.append(" and TS.TYPE$ = ?");
			params.add(tableSpaceId);
		}
		// A null or empty schema leaves out the subquery; each value is added to params right
		// after its placeholder, which keeps the two in step.
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and TS.NAME in (select TABLESPACE_NAME from ALL_TABLES where OWNER = ?)");
			params.add(schemaName);
		}
		sql.append(" order by TS.ID");
		return select(sql.toString(), params, tsProcessor(false));
	}

	/** The tablespace symbol with its name (highOrder) and like (sortStatus) flags; onlyVisible as the type above. */
	@Override
	public List<TableSpace> getTableSpaces(String schemaName, boolean highOrder, boolean sortStatus, int onlyVisible,
			long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		// listSql fills params; CatalogFilter.order and CatalogFilter.page receive only the SQL
		// text, and params goes to select unchanged.
		StringBuilder sql = new StringBuilder(listSql(params, schemaName, highOrder, sortStatus, onlyVisible));
		CatalogFilter.order(sql, orderBy, ORDER_COLUMNS, "TS.ID");
		return select(CatalogFilter.page(sql.toString(), offset, limit), params, tsProcessor(false));
	}

	/**
	 * Shared by the paged list and the count so that both apply the same filter;
	 * CatalogFilter.symbol adds the name or id condition on TS.NAME or TS.ID, and the type
	 * condition follows only for a positive type.
	 */
	private static String listSql(List<Object> params, String symbol, boolean name, boolean like, int type) {
		StringBuilder sql = new StringBuilder(tsSelect());
		CatalogFilter.symbol(sql, params, symbol, name, like, "TS.NAME", "TS.ID");
		if (type > 0) {
			sql.append(" and TS.TYPE$ = ?");
			params.add(type);
		}
		return sql.toString();
	}

	@Override
	public int getTableSpaceCount(String schemaName, boolean highOrder, boolean sortStatus, int onlyVisible) {
		List<Object> params = new ArrayList<>();
		String sql = listSql(params, schemaName, highOrder, sortStatus, onlyVisible);
		// Wrapping the unordered, unpaged list query as a derived table counts every row the list
		// could page through; an empty result yields 0.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public void createTableSpace(TableSpace tableSpace, List<TableSpaceFile> tableSapceFileList,
			List<TableSpacePath> tableSpacePathList) {
		executes(buildTableSpaceCreateDDL(tableSpace, tableSapceFileList, tableSpacePathList, false));
	}

	/** The file clause of a data file: path, mirror, size in megabytes and its extension. */
	static String fileClause(TableSpaceFile file) {
		// For a file with no mirror, size 128 and extend type ON with next 16 and max 1024, the
		// clause is the path literal followed by SIZE 128 AUTOEXTEND ON NEXT 16 MAXSIZE 1024.
		StringBuilder sql = new StringBuilder(CatalogFilter.literal(file.getFilePath()));
		// A null or empty mirror path writes no MIRROR clause.
		if (StringUtil.isNotEmpty(file.getMirrorPath())) {
			sql.append(" MIRROR ").append(CatalogFilter.literal(file.getMirrorPath()));
		}
		sql.append(" SIZE ").append(file.getTotalSize());
		sql.append(extendClause(file));
		return sql.toString();
	}

	/**
	 * Any extend type other than OFF or ON, such as EXTEND_TYPE_DEF, gives an empty string, so no
	 * AUTOEXTEND clause is written at all.
	 */
	private static String extendClause(TableSpaceFile file) {
		if (file.getExtendType() == TableSpaceFile.EXTEND_TYPE_OFF) {
			return " AUTOEXTEND OFF";
		}
		if (file.getExtendType() == TableSpaceFile.EXTEND_TYPE_ON) {
			StringBuilder sql = new StringBuilder(" AUTOEXTEND ON");
			// A zero or negative next or max size is left out, so AUTOEXTEND ON can stand alone.
			if (file.getNextExtSize() > 0) {
				sql.append(" NEXT ").append(file.getNextExtSize());
			}
			if (file.getMaxExtSize() > 0) {
				sql.append(" MAXSIZE ").append(file.getMaxExtSize());
			}
			return sql.toString();
		}
		return "";
	}

	/**
	 * CREATE TABLESPACE with its data files and options (cache, encryption, copies, groups,
	 * control node); onlySql leaves out the encryption password. Each storage path of a
	 * distributed server follows as an ADD PATH statement.
	 */
	@Override
	public List<String> buildTableSpaceCreateDDL(TableSpace tableSpace, List<TableSpaceFile> tableSapceFileList,
			List<TableSpacePath> tableSpacePathList, boolean onlySql) {
		List<String> sqlList = new ArrayList<>();
		StringBuilder sql = new StringBuilder(tableSpace.isUndo() ? "CREATE UNDO TABLESPACE " : "CREATE TABLESPACE ");
		sql.append(tableSpace.getFullName());
		// A null or empty file list writes no DATAFILE clause; otherwise the file clauses follow
		// in list order, separated by commas.
		if (tableSapceFileList != null && !tableSapceFileList.isEmpty()) {
			sql.append(" DATAFILE ");
			for (int i = 0; i < tableSapceFileList.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(fileClause(tableSapceFileList.get(i)));
			}
		}
		// The buffer pool value is used as an index into BUFFER_POOLS, so it must be a valid index
		// into that array.
		if (tableSpace.getBufferPool() != TableSpace.BUFFER_POOL_NORMAL) {
			sql.append(" CACHE = ").append(TableSpace.BUFFER_POOLS[tableSpace.getBufferPool()]);
		}
		if (StringUtil.isNotEmpty(tableSpace.getEncryptCipher())) {
			sql.append(" ENCRYPT WITH ").append(tableSpace.getEncryptCipher());
			// The cipher is always written; the BY part with the password is added only when
			// onlySql is false and a password is set.
			if (!onlySql && StringUtil.isNotEmpty(tableSpace.getEncrypePassword())) {
				sql.append(" BY ").append(CatalogFilter.literal(tableSpace.getEncrypePassword()));
			}
		}
		// A copy strategy is written only after a positive copy number; with no copy number the
		// strategy is ignored.
		if (tableSpace.getCopyNum() > 0) {
			sql.append(" COPY ").append(tableSpace.getCopyNum());
			if (StringUtil.isNotEmpty(tableSpace.getCopyStrategy())) {
				sql.append(" ").append(tableSpace.getCopyStrategy());
			}
		}
		if (StringUtil.isNotEmpty(tableSpace.getRaftName())) {
			sql.append(" RAFT ").append(quoteName(tableSpace.getRaftName()));
		}
		if (StringUtil.isNotEmpty(tableSpace.getBpGroupName())) {
			sql.append(" BUFFER POOL GROUP ").append(quoteName(tableSpace.getBpGroupName()));
		}
		if (tableSpace.getControlNode() != TableSpace.TS_CONTROL_NODE_NOT_SET) {
			sql.append(" CTL_NODE ").append(tableSpace.getControlNode());
		}
		// The CREATE statement goes first in the list because the ADD PATH statements that follow
		// name the tablespace it creates.
		sqlList.add(sql.toString());
		if (tableSpacePathList != null) {
			for (TableSpacePath path : tableSpacePathList) {
				// Paths with a null or empty name produce no statement.
				if (StringUtil.isNotEmpty(path.getName())) {
					sqlList.add(new StringBuilder("ALTER TABLESPACE ").append(tableSpace.getFullName()).append(" ADD PATH ")
							.append(CatalogFilter.literal(path.getName())).toString());
				}
			}
		}
		return sqlList;
	}

	/** Data files of the tablespace, sizes in megabytes. */
	@Override
	public List<TableSpaceFile> getTableSpaceFiles(final TableSpace tableSpace) {
		List<Object> params = new ArrayList<>();
		params.add(tableSpace.getName());
		// TOTAL_SIZE and FREE_PAGES are page counts that PAGES_TO_MB turns into megabytes in SQL:
		// 4096 pages of 8192 bytes give 4096 * 8192 / 1048576 = 32. MAX_SIZE is read without that
		// scaling.
		return select("select F.ID, F.PATH, F.TOTAL_SIZE" + PAGES_TO_MB + ", F.FREE_PAGES" + PAGES_TO_MB + ", F.MAX_SIZE"
				+ " from V$DATAFILE F join V$TABLESPACE TS on TS.ID = F.GROUP_ID where TS.NAME = ? order by F.ID", params,
				new ResultSetProcessor<List<TableSpaceFile>>() {
					@Override
					public List<TableSpaceFile> process(ResultSet rs) throws SQLException {
						List<TableSpaceFile> files = new ArrayList<>();
						while (rs.next()) {
							TableSpaceFile file = new TableSpaceFile();
							file.setId(rs.getString(1));
							file.setFilePath(rs.getString(2));
							// The file path also serves as the displayed name.
							file.setName(rs.getString(2));
							file.setTotalSize(rs.getLong(3));
							file.setFreeSize(rs.getLong(4));
							long maxSize = rs.getLong(5);
							file.setMaxExtSize(maxSize);
							// A positive MAX_SIZE marks the file as auto-extending; otherwise it
							// gets EXTEND_TYPE_DEF, for which extendClause writes nothing.
							file.setExtendType(maxSize > 0 ? TableSpaceFile.EXTEND_TYPE_ON : TableSpaceFile.EXTEND_TYPE_DEF);
							// Loaded files are marked as not new; buildTableSpaceModifyDDL pairs
							// only such files with their loaded originals.
							file.setNewFile(false);
							file.setTableSpace(tableSpace);
							files.add(file);
						}
						return files;
					}
				});
	}

	@Override
	public void modifyTableSpace(TableSpace oldTableSpace, TableSpace newTableSpace,
			List<TableSpaceFile> addTableSapceFileList, List<TableSpaceFile> modifyTableSapceFileList,
			List<TableSpacePath> tableSpacePathList) {
		executes(buildTableSpaceModifyDDL(oldTableSpace, newTableSpace, addTableSapceFileList, modifyTableSapceFileList,
				tableSpacePathList));
	}

	/**
	 * The tablespace dialog passes the edited tablespace, the loaded one, the files now listed
	 * and the files as loaded: new files are added, a larger size resizes a file, a changed
	 * extension is set again, and a changed cache is altered.
	 */
	@Override
	public List<String> buildTableSpaceModifyDDL(TableSpace oldTableSpace, TableSpace newTableSpace,
			List<TableSpaceFile> addTableSapceFileList, List<TableSpaceFile> modifyTableSapceFileList,
			List<TableSpacePath> tableSpacePathList) {
		// oldTableSpace is taken as the edited state and newTableSpace as the loaded state; every
		// statement targets the loaded tablespace's full name.
		TableSpace edited = oldTableSpace;
		TableSpace loaded = newTableSpace;
		String name = loaded.getFullName();
		List<String> sqlList = new ArrayList<>();
		// The new cache comes from the edited tablespace's buffer pool, looked up in BUFFER_POOLS
		// by index.
		if (edited.getBufferPool() != loaded.getBufferPool()) {
			sqlList.add("ALTER TABLESPACE " + name + " CACHE = " + TableSpace.BUFFER_POOLS[edited.getBufferPool()]);
		}
		// addTableSapceFileList is searched for each listed file's loaded counterpart in
		// modifyTableSapceFileList by path; a file without one is added with a full file clause.
		if (addTableSapceFileList != null) {
			for (TableSpaceFile file : addTableSapceFileList) {
				TableSpaceFile original = null;
				if (modifyTableSapceFileList != null) {
					for (TableSpaceFile candidate : modifyTableSapceFileList) {
						// A file marked new never pairs, so it is added even if it reuses a loaded
						// path; when several loaded files share a path, the last one wins.
						if (!file.isNewFile() && StringUtil.equals(candidate.getFilePath(), file.getFilePath())) {
							original = candidate;
						}
					}
				}
				if (original == null) {
					sqlList.add("ALTER TABLESPACE " + name + " ADD DATAFILE " + fileClause(file));
					continue;
				}
				// Only growth is emitted: a size going from 64 to 128 gives RESIZE ... TO 128,
				// while 64 to 32 gives no statement.
				if (file.getTotalSize() > original.getTotalSize()) {
					sqlList.add("ALTER TABLESPACE " + name + " RESIZE DATAFILE " + CatalogFilter.literal(file.getFilePath())
							+ " TO " + file.getTotalSize());
				}
				// Any difference in extend type, next size or max size rewrites the whole
				// extension clause; a change to a type that extendClause leaves empty produces no
				// statement.
				if (file.getExtendType() != original.getExtendType() || file.getNextExtSize() != original.getNextExtSize()
						|| file.getMaxExtSize() != original.getMaxExtSize()) {
					String extend = extendClause(file);
					if (StringUtil.isNotEmpty(extend)) {
						sqlList.add("ALTER TABLESPACE " + name + " DATAFILE " + CatalogFilter.literal(file.getFilePath()) + extend);
					}
				}
			}
		}
		if (tableSpacePathList != null) {
			// The current paths are queried by the loaded tablespace's name; when that name is
			// empty no paths come back, and every listed path with a name is added.
			List<TableSpacePath> loadedPaths = getTableSpacePathList(loaded);
			for (TableSpacePath path : tableSpacePathList) {
				boolean known = false;
				for (TableSpacePath loadedPath : loadedPaths) {
					// A path counts as known when any loaded path has an equal name.
					known |= StringUtil.equals(loadedPath.getName(), path.getName());
				}
				if (!known && StringUtil.isNotEmpty(path.getName())) {
					sqlList.add("ALTER TABLESPACE " + name + " ADD PATH " + CatalogFilter.literal(path.getName()));
				}
			}
		}
		return sqlList;
	}

	@Override
	public void moveOnlineTableSpace(TableSpace tableSapce, List<TableSpaceFile> tableSpaceFileList) {
		executes(buildTableSpaceMoveOnlineDDL(tableSapce, tableSpaceFileList));
	}

	/** The files are renamed to their new paths while the tablespace is offline; it is brought online again. */
	@Override
	public List<String> buildTableSpaceMoveOnlineDDL(TableSpace tableSpace, List<TableSpaceFile> tableSpaceFileList) {
		// OFFLINE comes first and ONLINE last, around the renames; when no file has a new
		// destination the list holds just these two statements.
		List<String> sqlList = new ArrayList<>();
		String name = tableSpace.getFullName();
		sqlList.add("ALTER TABLESPACE " + name + " OFFLINE");
		for (TableSpaceFile file : tableSpaceFileList) {
			// Files whose destination is empty or equal to their current path are skipped; equals
			// is called only after the destination has been checked to be non-empty.
			if (StringUtil.isNotEmpty(file.getDesFilePath()) && !file.getDesFilePath().equals(file.getFilePath())) {
				sqlList.add("ALTER TABLESPACE " + name + " RENAME DATAFILE " + CatalogFilter.literal(file.getFilePath()) + " TO "
						+ CatalogFilter.literal(file.getDesFilePath()));
			}
		}
		sqlList.add("ALTER TABLESPACE " + name + " ONLINE");
		return sqlList;
	}

	/** newName comes quoted as the rename dialog prepares it. */
	@Override
	public void renameTableSpace(TableSpace space, String newName) {
		update("ALTER TABLESPACE " + space.getFullName() + " RENAME TO " + newName);
	}

	/** Takes the tablespace offline when it is online, and online otherwise, by its current status. */
	@Override
	public void switchTableSpace(TableSpace space) {
		List<Object> params = new ArrayList<>();
		params.add(space.getName());
		// When no row matches the name, the processor reports STATUS_ONLINE, so an unknown
		// tablespace is sent to offlineTableSpace.
		Integer status = select("select STATUS$ from V$TABLESPACE where NAME = ?", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : TableSpace.STATUS_ONLINE;
			}
		});
		// The Integer is unboxed for the comparison; the chosen method runs the statement and then
		// updates the status on the passed model.
		if (status == TableSpace.STATUS_ONLINE) {
			offlineTableSpace(space);
		} else {
			onlineTableSpace(space);
		}
	}

	@Override
	public void onlineTableSpace(TableSpace space) {
		update("ALTER TABLESPACE " + space.getFullName() + " ONLINE");
		// The model's status is set only after update returns, so the model follows the statement.
		space.setStatus(TableSpace.STATUS_ONLINE);
	}

	@Override
	public void offlineTableSpace(TableSpace space) {
		update("ALTER TABLESPACE " + space.getFullName() + " OFFLINE");
		space.setStatus(TableSpace.STATUS_OFFLINE);
	}

	@Override
	public void dropTableSpace(TableSpace space) {
		String sql = buildTableSpaceDropDDL(space);
		// The drop DDL ends with a semicolon for display, and the last character is cut off before
		// running it: DROP TABLESPACE X; runs as DROP TABLESPACE X.
		update(sql.substring(0, sql.length() - 1));
	}

	/** Gives the unused space of the temporary tablespace's files back to the system. */
	@Override
	public void resetTempTableSpace() {
		update("call SP_TRUNC_TS_FILE(3, 0, 0)");
	}

	@Override
	public List<TableSpaceIndex> getTableSpaceIndexs(final TableSpace tableSpace) {
		List<Object> params = new ArrayList<>();
		// The id is bound as a Long, so a tablespace id that is not numeric makes Long.valueOf
		// throw before any query runs.
		params.add(Long.valueOf(tableSpace.getId()));
		// SYSINDEXES.GROUPID is matched against the tablespace id, and the second SYSOBJECTS join
		// supplies the schema name used to qualify the index name.
		return select("select I.ID, S.NAME || '.' || I.NAME, I.VALID, X.TYPE$ from SYSINDEXES X join SYSOBJECTS I on I.ID = X.ID"
				+ " join SYSOBJECTS S on S.ID = I.SCHID where X.GROUPID = ? order by S.NAME, I.NAME", params,
				new ResultSetProcessor<List<TableSpaceIndex>>() {
					@Override
					public List<TableSpaceIndex> process(ResultSet rs) throws SQLException {
						List<TableSpaceIndex> list = new ArrayList<>();
						while (rs.next()) {
							TableSpaceIndex index = new TableSpaceIndex();
							index.setId(rs.getString(1));
							index.setName(rs.getString(2));
							// Only an explicit N marks an index as invalid; NULL or any other
							// value counts as valid.
							index.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(3))));
							// Index type FB sets the flag.
							index.setFbi("FB".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(4))));
							index.setTableSpace(tableSpace);
							list.add(index);
						}
						return list;
					}
				});
	}

	/** Users whose default tablespace this is. */
	@Override
	public List<TableSpaceUser> getTableSpaceUsers(final TableSpace tableSpace) {
		List<Object> params = new ArrayList<>();
		params.add(tableSpace.getName());
		return select("select U.USER_ID, U.USERNAME from DBA_USERS U where U.DEFAULT_TABLESPACE = ? order by U.USERNAME",
				params, new ResultSetProcessor<List<TableSpaceUser>>() {
					@Override
					public List<TableSpaceUser> process(ResultSet rs) throws SQLException {
						List<TableSpaceUser> list = new ArrayList<>();
						while (rs.next()) {
							TableSpaceUser user = new TableSpaceUser();
							user.setId(rs.getString(1));
							user.setName(rs.getString(2));
							user.setTableSpace(tableSpace);
							list.add(user);
						}
						return list;
					}
				});
	}

	@Override
	public List<TableSpaceTable> getTableSpaceTables(final TableSpace tableSpace) {
		List<Object> params = new ArrayList<>();
		params.add(tableSpace.getName());
		// The correlated count marks a table as external when ALL_EXTERNAL_TABLES has the same
		// owner and table name; the name is returned as OWNER.TABLE.
		return select("select A.OWNER || '.' || A.TABLE_NAME, (select count(*) from ALL_EXTERNAL_TABLES E where E.OWNER = A.OWNER"
				+ " and E.TABLE_NAME = A.TABLE_NAME) from ALL_TABLES A where A.TABLESPACE_NAME = ? order by A.OWNER, A.TABLE_NAME",
				params, new ResultSetProcessor<List<TableSpaceTable>>() {
					@Override
					public List<TableSpaceTable> process(ResultSet rs) throws SQLException {
						List<TableSpaceTable> list = new ArrayList<>();
						while (rs.next()) {
							TableSpaceTable table = new TableSpaceTable();
							table.setName(rs.getString(1));
							table.setExternalTable(rs.getInt(2) > 0);
							table.setTableSpace(tableSpace);
							list.add(table);
						}
						return list;
					}
				});
	}

	/** Storage paths of a tablespace on a distributed server. */
	@Override
	public List<TableSpacePath> getTableSpacePathList(final TableSpace tableSpace) {
		// With an empty name this returns a new empty list without querying.
		if (StringUtil.isEmpty(tableSpace.getName())) {
			return new ArrayList<>();
		}
		List<Object> params = new ArrayList<>();
		params.add(tableSpace.getName());
		return select("select P.PATH, P.TYPE$ from V$TABLESPACE_PATH P join V$TABLESPACE TS on TS.ID = P.GROUP_ID"
				+ " where TS.NAME = ? order by P.PATH", params, new ResultSetProcessor<List<TableSpacePath>>() {
					@Override
					public List<TableSpacePath> process(ResultSet rs) throws SQLException {
						List<TableSpacePath> list = new ArrayList<>();
						while (rs.next()) {
							TableSpacePath path = new TableSpacePath();
							path.setName(rs.getString(1));
							// Path type 1 sets the temp flag; any other value clears it.
							path.setTemp(rs.getInt(2) == 1);
							path.setTs(tableSpace);
							list.add(path);
						}
						return list;
					}
				});
	}

	// ---------------------------------------------------------------- huge tablespaces

	private static final String HTS_SELECT = "select H.ID, H.NAME, 0 TS_TYPE, 0 TS_STATUS from V$HUGE_TABLESPACE H where 1 = 1";

	/**
	 * Sortable columns for huge tablespaces; H.ID is passed as the default sort column.
	 */
	private static final String[] HTS_ORDER_COLUMNS = { "H.NAME", "H.ID" };

	@Override
	public List<HugeTableSpace> getHugeTableSpaces() {
		// No name filter, no ordering object, and 0 for both offset and limit.
		return getHugeTableSpaces(null, false, false, 0, 0, null);
	}

	/**
	 * The cast holds only for lists built by tsProcessor(true); a list from tsProcessor(false)
	 * would throw ClassCastException here.
	 */
	private static List<HugeTableSpace> asHuge(List<TableSpace> list) {
		List<HugeTableSpace> result = new ArrayList<>();
		for (TableSpace ts : list) {
			result.add((HugeTableSpace) ts);
		}
		return result;
	}

	/** The name with allowEqual (exact) or as a pattern, searchUpper matching without case. */
	private static String hugeListSql(List<Object> params, String tableSpaceName, boolean allowEqual, boolean searchUpper) {
		// For the name ab with allowEqual false and searchUpper true, the condition is
		// upper(H.NAME) like ? bound to %AB%; with allowEqual true it becomes = ? bound to AB. In
		// the pattern form, % or _ in the name keep their wildcard meaning.
		StringBuilder sql = new StringBuilder(HTS_SELECT);
		if (StringUtil.isNotEmpty(tableSpaceName)) {
			String column = searchUpper ? "upper(H.NAME)" : "H.NAME";
			String value = searchUpper ? tableSpaceName.toUpperCase() : tableSpaceName;
			sql.append(" and ").append(column).append(allowEqual ? " = ?" : " like ?");
			params.add(allowEqual ? value : "%" + value + "%");
		}
		return sql.toString();
	}

	@Override
	public List<HugeTableSpace> getHugeTableSpaces(String tableSpaceName, boolean allowEqual, boolean searchUpper,
			long offset, long limit, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(hugeListSql(params, tableSpaceName, allowEqual, searchUpper));
		CatalogFilter.order(sql, orderBy, HTS_ORDER_COLUMNS, "H.ID");
		// HTS_SELECT returns a constant 0 for type and status so the four-column tsProcessor can
		// read its rows; with no fifth column, no raft name is set.
		return asHuge(select(CatalogFilter.page(sql.toString(), offset, limit), params, tsProcessor(true)));
	}

	@Override
	public int getHugeTableSpaceCount(String tableSpaceName, boolean allowEqual, boolean searchUpper, long offset,
			long limit) {
		List<Object> params = new ArrayList<>();
		// offset and limit take no part in the count.
		String sql = hugeListSql(params, tableSpaceName, allowEqual, searchUpper);
		return select("select count(*) from (" + sql + ")", params,
				new ResultSetProcessor<Integer>() {
					@Override
					public Integer process(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getInt(1) : 0;
					}
				});
	}

	@Override
	public HugeTableSpace createHugeTableSpace(HugeTableSpace model, List<HugeTableSpacePath> pathInfo) {
		executes(buildHugeTableSpaceCreateDDL(model, pathInfo));
		// The new id is looked up by exact, case-sensitive name and copied into the model; if the
		// lookup finds nothing, the model's id is left as it was.
		List<HugeTableSpace> created = getHugeTableSpaces(model.getName(), true, false, 0, 0, null);
		if (!created.isEmpty()) {
			model.setId(created.get(0).getId());
		}
		return model;
	}

	/** CREATE HUGE TABLESPACE on its first path; each further path is added after it. */
	@Override
	public List<String> buildHugeTableSpaceCreateDDL(HugeTableSpace model, List<HugeTableSpacePath> pathInfo) {
		List<String> sqlList = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		// Empty names are dropped first, so paths '', p1 and p2 give CREATE ... PATH with p1,
		// followed by one ADD PATH with p2.
		for (HugeTableSpacePath path : pathInfo) {
			if (StringUtil.isNotEmpty(path.getName())) {
				paths.add(path.getName());
			}
		}
		StringBuilder sql = new StringBuilder("CREATE HUGE TABLESPACE ").append(model.getFullName());
		// With no non-empty path, the CREATE statement has no PATH clause.
		if (!paths.isEmpty()) {
			sql.append(" PATH ").append(CatalogFilter.literal(paths.get(0)));
		}
		if (model.getCopyNum() > 0) {
			sql.append(" COPY ").append(model.getCopyNum());
			if (StringUtil.isNotEmpty(model.getCopyStrategy())) {
				sql.append(" ").append(model.getCopyStrategy());
			}
		}
		sqlList.add(sql.toString());
		for (int i = 1; i < paths.size(); i++) {
			sqlList.add("ALTER HUGE TABLESPACE " + model.getFullName() + " ADD PATH " + CatalogFilter.literal(paths.get(i)));
		}
		return sqlList;
	}

	@Override
	public void dropHugeTableSpace(HugeTableSpace newData) {
		String sql = buildHugeTableSpaceDropDDL(newData);
		// As with ordinary tablespaces, the trailing semicolon of the built DDL is cut off before
		// the statement runs.
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public void modifyHugeTableSpace(HugeTableSpace newData, List<HugeTableSpacePath> pathInfo) {
		executes(buildHugeTableSpaceModifyDDL(newData, pathInfo));
	}

	/** Paths not yet among the tablespace's paths are added. */
	@Override
	public List<String> buildHugeTableSpaceModifyDDL(HugeTableSpace newData, List<HugeTableSpacePath> pathInfo) {
		List<String> loaded = new ArrayList<>();
		// The current paths are read by the tablespace id; loaded is not updated inside the loop
		// below, so a path repeated in pathInfo yields one ADD PATH per repetition.
		for (HugeTableSpacePath path : getHugeTableSpacePaths(newData)) {
			loaded.add(path.getName());
		}
		List<String> sqlList = new ArrayList<>();
		for (HugeTableSpacePath path : pathInfo) {
			if (StringUtil.isNotEmpty(path.getName()) && !loaded.contains(path.getName())) {
				sqlList.add("ALTER HUGE TABLESPACE " + newData.getFullName() + " ADD PATH " + CatalogFilter.literal(path.getName()));
			}
		}
		return sqlList;
	}

	@Override
	public List<HugeTableSpacePath> getHugeTableSpacePaths(final HugeTableSpace newData) {
		List<Object> params = new ArrayList<>();
		// The id is bound as a Long, so a non-numeric id throws before any query runs.
		params.add(Long.valueOf(newData.getId()));
		return select("select PATH from V$HUGE_TABLESPACE_PATH where ID = ? order by PATH", params,
				new ResultSetProcessor<List<HugeTableSpacePath>>() {
					@Override
					public List<HugeTableSpacePath> process(ResultSet rs) throws SQLException {
						List<HugeTableSpacePath> list = new ArrayList<>();
						while (rs.next()) {
							HugeTableSpacePath path = new HugeTableSpacePath();
							path.setName(rs.getString(1));
							path.setHugeTs(newData);
							list.add(path);
						}
						return list;
					}
				});
	}

	@Override
	public List<HugeTableSpaceTable> getHugeTableSpaceTables(final HugeTableSpace newData) {
		List<Object> params = new ArrayList<>();
		params.add(newData.getName());
		// Tables are matched by the huge tablespace's name in ALL_TABLES, and each name is
		// returned as OWNER.TABLE.
		return select("select OWNER || '.' || TABLE_NAME from ALL_TABLES where TABLESPACE_NAME = ? order by OWNER, TABLE_NAME",
				params, new ResultSetProcessor<List<HugeTableSpaceTable>>() {
					@Override
					public List<HugeTableSpaceTable> process(ResultSet rs) throws SQLException {
						List<HugeTableSpaceTable> list = new ArrayList<>();
						while (rs.next()) {
							HugeTableSpaceTable table = new HugeTableSpaceTable();
							table.setName(rs.getString(1));
							table.setHugeTs(newData);
							list.add(table);
						}
						return list;
					}
				});
	}

	@Override
	public String buildTableSpaceDropDDL(TableSpace tableSpace) {
		// The trailing semicolon is kept for display; dropTableSpace strips it before running the
		// statement.
		return "DROP TABLESPACE " + tableSpace.getFullName() + ";";
	}

	@Override
	public String buildHugeTableSpaceDropDDL(HugeTableSpace hugeTableSpace) {
		return "DROP HUGE TABLESPACE " + hugeTableSpace.getFullName() + ";";
	}

	/** Names of the raft groups of a distributed server. */
	@Override
	public List<String> getBpRafts() {
		return select("select distinct RAFT_NAME from V$RAFT_INFO order by RAFT_NAME", new ArrayList<Object>(),
				AdminSql.firstColumn());
	}

	/** Names of the buffer pool groups. */
	@Override
	public List<String> getBpGroup() {
		return select("select distinct NAME from V$BUFFERPOOL order by NAME", new ArrayList<Object>(), AdminSql.firstColumn());
	}

	/** A control node can be named only on a distributed (DPC) server. */
	@Override
	public boolean isSupportControlNode() {
		// True when V$DM_INI has a DPC_MODE row whose value is not the text '0'; with no such row,
		// the count is 0 and the result is false.
		return select("select count(*) from V$DM_INI where PARA_NAME = 'DPC_MODE' and PARA_VALUE <> '0'",
				new ArrayList<Object>(), new ResultSetProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws SQLException {
						return rs.next() && rs.getInt(1) > 0;
					}
				});
	}

	@Override
	public List<String> getTableSpaceGroupList() {
		return select("select NAME from SYS.SYSTSGROUPS order by NAME", new ArrayList<Object>(), AdminSql.firstColumn());
	}
}
