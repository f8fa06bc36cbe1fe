/*
 * Lists, counts, adds and removes the table maps of one replication in SYSREP.RPS_TAB_MAPS,
 * including batches of new maps. The list and count queries share appendFilter, which can restrict
 * by slave instance and, on either the master or the slave side, by schema and table name. newMap
 * builds every ReplicationTable, whether from a query row or a batch row, so names and flags are
 * formed one way. Add, batch add and remove build procedure-call strings wrapped by
 * ReplicationDao.inConfig under the replication's group name, for execution or preview.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table maps of a replication (SYSREP.RPS_TAB_MAPS): a master table replicated to a slave table.
 * @see com.norrolix.manager.dao.IReplicationTableDao
 */
@Service
public class ReplicationTableDao extends ToolJdbcDao implements IReplicationTableDao {

	/**
	 * Sortable columns by one-based index, each prefixed with the M alias: index 4 sorts by
	 * M.STAB_NAME.
	 */
	private static final String[] ORDER_COLUMNS = { "MSCH_NAME", "MTAB_NAME", "SSCH_NAME", "STAB_NAME", "READ_ONLY_MODE" };

	@Override
	public List<ReplicationTable> getReplicationTables(Replication replication) {
		// With no filters, no paging and the default order, this returns all maps of the
		// replication ordered by master schema, then master table.
		return getReplicationTables(replication, null, null, null, null, 0, 0, null);
	}

	/**
	 * The maps to the slave instance selectedDownDB (any for empty) of the schema and table given,
	 * read on the slave side when type is "S" and on the master side otherwise.
	 */
	@Override
	public List<ReplicationTable> getReplicationTables(final Replication replication, String selectedDownDB, String curSchemaName,
			String curTableName, String type, long startRow, long endRow, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<Object>();
		// A positive endRow pages with a top start, end clause, with start clamped at zero.
		StringBuilder sql = new StringBuilder(endRow > 0 ? "select top " + Math.max(startRow, 0) + ", " + endRow : "select");
		sql.append(" M.MSCH_NAME, M.MTAB_NAME, M.SSCH_NAME, M.STAB_NAME, M.READ_ONLY_MODE from SYSREP.RPS_TAB_MAPS M where M.REP_NAME = ?");
		// The replication name binds the first placeholder; the filter parameters follow in the
		// order appendFilter appends them.
		params.add(replication.getName());
		appendFilter(sql, params, selectedDownDB, curSchemaName, curTableName, type);
		sql.append(" order by ");
		// A missing order, the NOORDER type, or an index outside 1 to 5 falls back to master
		// schema then master table. Otherwise the chosen column sorts desc for DESC and asc for
		// any other type.
		if (orderByObject == null || orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderByObject.getColIndex() < 1
				|| orderByObject.getColIndex() > ORDER_COLUMNS.length) {
			sql.append("M.MSCH_NAME, M.MTAB_NAME");
		} else {
			sql.append("M.").append(ORDER_COLUMNS[orderByObject.getColIndex() - 1])
					.append(orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
		}
		return select(sql.toString(), params, new ResultSetProcessor<List<ReplicationTable>>() {
			@Override
			public List<ReplicationTable> process(ResultSet rs) throws SQLException {
				List<ReplicationTable> list = new ArrayList<ReplicationTable>();
				while (rs.next()) {
					// Columns are read by position to match the select list: master schema, master
					// table, slave schema, slave table, read-only mode. Only a stored 1 means
					// read-only.
					list.add(newMap(replication, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5) == 1));
				}
				return list;
			}
		});
	}

	@Override
	public int getReplicationTablesCount(Replication replication, String selectedDownDB, String curSchemaName, String curTableName,
			String type) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select count(*) from SYSREP.RPS_TAB_MAPS M where M.REP_NAME = ?");
		params.add(replication.getName());
		appendFilter(sql, params, selectedDownDB, curSchemaName, curTableName, type);
		Integer count = select(sql.toString(), params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
		// A null from select counts as zero maps.
		return count == null ? 0 : count;
	}

	private static void appendFilter(StringBuilder sql, List<Object> params, String selectedDownDB, String curSchemaName,
			String curTableName, String type) {
		// Type "S" in any case switches the schema and table filters to the slave columns;
		// anything else, null included, filters on the master side.
		boolean slave = "S".equalsIgnoreCase(type);
		if (StringUtil.isNotEmpty(selectedDownDB)) {
			// The instance filter is a correlated exists on RPS_REPLICATIONS. It keeps all of the
			// replication's maps when that replication's slave instance matches, and none
			// otherwise.
			sql.append(" and exists (select 1 from SYSREP.RPS_REPLICATIONS R where R.REP_NAME = M.REP_NAME and R.SINST_NAME = ?)");
			params.add(selectedDownDB);
		}
		if (StringUtil.isNotEmpty(curSchemaName)) {
			// The schema matches exactly, while the table name below matches as a substring:
			// curTableName ORD binds %ORD%.
			sql.append(slave ? " and M.SSCH_NAME = ?" : " and M.MSCH_NAME = ?");
			params.add(curSchemaName);
		}
		if (StringUtil.isNotEmpty(curTableName)) {
			sql.append(slave ? " and M.STAB_NAME like ?" : " and M.MTAB_NAME like ?");
			params.add("%" + curTableName + "%");
		}
	}

	private static ReplicationTable newMap(Replication replication, String mSchema, String mTable, String sSchema, String sTable,
			boolean readonly) {
		ReplicationTable map = new ReplicationTable();
		map.setRep(replication);
		map.setmSchema(mSchema);
		map.setmTable(mTable);
		map.setsSchema(sSchema);
		map.setsTable(sTable);
		// The display name has the form mSchema.mTable->sSchema.sTable, as in A.T1->B.T1.
		map.setName(mSchema + "." + mTable + "->" + sSchema + "." + sTable);
		map.setReadonly(readonly);
		return map;
	}

	@Override
	public void createReplicationTable(ReplicationTable replicationTable) {
		executes(ReplicationDao.inConfig(replicationTable.getRep().getGroupName(), List.of(buildCreateDDL(replicationTable))));
	}

	/**
	 * Adds every map of the batch ({master schema, master table, slave schema, slave table,
	 * read-only flag}) in one configuration and returns the new maps.
	 */
	@Override
	public List<ReplicationTable> createReplicationTableBatch(Replication replication, List<String[]> repTables) {
		// The statements run before any map is built, so if executes throws, no maps are returned.
		// Each row must hold at least five elements, or indexing throws.
		executes(buildCreateBatchDDL(replication, repTables));
		List<ReplicationTable> maps = new ArrayList<ReplicationTable>();
		for (String[] row : repTables) {
			// Uses the same newMap and flag parsing as buildCreateBatchDDL, so the returned maps
			// match what was submitted.
			maps.add(newMap(replication, row[0], row[1], row[2], row[3], isReadonlyFlag(row[4])));
		}
		return maps;
	}

	@Override
	public List<String> buildCreateBatchDDL(Replication replication, List<String[]> repTables) {
		List<String> changes = new ArrayList<String>();
		for (String[] row : repTables) {
			changes.add(buildCreateDDL(newMap(replication, row[0], row[1], row[2], row[3], isReadonlyFlag(row[4]))));
		}
		// All rows share a single wrapping for the group rather than one per map; an empty batch
		// passes an empty change list.
		return ReplicationDao.inConfig(replication.getGroupName(), changes);
	}

	/**
	 * "1", "Y" or "TRUE" (any case) mark a read-only slave table.
	 */
	static boolean isReadonlyFlag(String flag) {
		// The flag is trimmed first, so " y " counts as read-only; any other text, such as "N" or
		// "0", means writable.
		String value = StringUtil.trimToEmpty(flag);
		return "1".equals(value) || "Y".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value);
	}

	@Override
	public String buildDDL(ReplicationTable replicationTable) {
		return String.join(StringUtil.LINE_SEPARATOR,
				ReplicationDao.inConfig(replicationTable.getRep().getGroupName(), List.of(buildCreateDDL(replicationTable))));
	}

	@Override
	public String buildCreateDDL(ReplicationTable replicationTable) {
		// The arguments go in this order: replication, master schema, master table, slave schema,
		// slave table, read-only flag.
		return "call SP_RPS_ADD_TAB_MAP(" + AdminSql.literal(replicationTable.getRep().getName()) + ", "
				+ AdminSql.literal(replicationTable.getmSchema()) + ", " + AdminSql.literal(replicationTable.getmTable()) + ", "
				+ AdminSql.literal(replicationTable.getsSchema()) + ", " + AdminSql.literal(replicationTable.getsTable()) + ", "
				+ AdminSql.flag(replicationTable.isReadonly()) + ");";
	}

	@Override
	public void dropReplicationTable(ReplicationTable replicationTable) {
		executes(buildDropDDL(replicationTable));
	}

	@Override
	public List<String> buildDropDDL(ReplicationTable replicationTable) {
		// Removal names the map by replication and both table ends, without the read-only flag.
		return ReplicationDao.inConfig(replicationTable.getRep().getGroupName(),
				List.of("call SP_RPS_REMOVE_TAB_MAP(" + AdminSql.literal(replicationTable.getRep().getName()) + ", "
						+ AdminSql.literal(replicationTable.getmSchema()) + ", " + AdminSql.literal(replicationTable.getmTable()) + ", "
						+ AdminSql.literal(replicationTable.getsSchema()) + ", " + AdminSql.literal(replicationTable.getsTable()) + ");"));
	}
}
