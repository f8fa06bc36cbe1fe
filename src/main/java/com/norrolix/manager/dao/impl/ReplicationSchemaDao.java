/*
 * Lists, counts, adds and removes the schema maps of one replication in SYSREP.RPS_SCH_MAPS. The
 * list and count queries bind the replication name first and then the same optional master-schema
 * filters from appendFilter, so parameters line up with placeholders in both. Each row becomes a
 * ReplicationSchema tied to the passed replication and named master->slave. Add and remove build
 * procedure-call strings and wrap them with ReplicationDao.inConfig under the replication's group
 * name, then either execute them or join them for preview.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationSchemaDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationSchema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Schema maps of a replication (SYSREP.RPS_SCH_MAPS): a master schema replicated to a slave
 * schema.
 * @see com.norrolix.manager.dao.IReplicationSchemaDao
 */
@Service
public class ReplicationSchemaDao extends ToolJdbcDao implements IReplicationSchemaDao {

	/**
	 * Sortable columns, addressed by the one-based column index of the order object: index 2 sorts
	 * by SSCH_NAME.
	 */
	private static final String[] ORDER_COLUMNS = { "MSCH_NAME", "SSCH_NAME", "READ_ONLY_MODE" };

	@Override
	public List<ReplicationSchema> getReplicationSchemas(Replication replication) {
		// With no filters, no paging and the default order, this returns every map of the
		// replication, ordered by master schema.
		return getReplicationSchemas(replication, null, null, 0, 0, null);
	}

	/**
	 * The maps whose master schema contains keyword and is curSchemaName (either may be empty).
	 */
	@Override
	public List<ReplicationSchema> getReplicationSchemas(final Replication replication, String keyword, String curSchemaName,
			long startRow, long endRow, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<Object>();
		// A positive endRow adds a top start, end clause with start clamped at zero; an endRow of
		// 0 returns all rows.
		StringBuilder sql = new StringBuilder(endRow > 0 ? "select top " + Math.max(startRow, 0) + ", " + endRow : "select");
		sql.append(" MSCH_NAME, SSCH_NAME, READ_ONLY_MODE from SYSREP.RPS_SCH_MAPS where REP_NAME = ?");
		// The name is bound first because REP_NAME is the first placeholder; appendFilter appends
		// its own parameters after it.
		params.add(replication.getName());
		appendFilter(sql, params, keyword, curSchemaName);
		sql.append(" order by ");
		// No order object, the NOORDER type, or an index outside 1 to 3 falls back to master
		// schema ascending. A valid index sorts that column desc for DESC and asc for any other
		// type.
		if (orderByObject == null || orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderByObject.getColIndex() < 1
				|| orderByObject.getColIndex() > ORDER_COLUMNS.length) {
			sql.append("MSCH_NAME");
		} else {
			sql.append(ORDER_COLUMNS[orderByObject.getColIndex() - 1])
					.append(orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
		}
		return select(sql.toString(), params, new ResultSetProcessor<List<ReplicationSchema>>() {
			@Override
			public List<ReplicationSchema> process(ResultSet rs) throws SQLException {
				List<ReplicationSchema> list = new ArrayList<ReplicationSchema>();
				while (rs.next()) {
					ReplicationSchema map = new ReplicationSchema();
					map.setRep(replication);
					map.setmSchema(rs.getString(1));
					map.setsSchema(rs.getString(2));
					// The display name joins master and slave schema, as in A->B.
					map.setName(rs.getString(1) + "->" + rs.getString(2));
					// Only a stored 1 means read-only.
					map.setReadonly(rs.getInt(3) == 1);
					list.add(map);
				}
				return list;
			}
		});
	}

	@Override
	public int getReplicationSchemasCount(Replication replication, String keyword, String curSchemaName) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select count(*) from SYSREP.RPS_SCH_MAPS where REP_NAME = ?");
		params.add(replication.getName());
		appendFilter(sql, params, keyword, curSchemaName);
		Integer count = select(sql.toString(), params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
		return count == null ? 0 : count;
	}

	/**
	 * Both filters test the master schema: the keyword as a contained substring and curSchemaName
	 * as an exact match. Given both, a row must satisfy both. Empty values add nothing.
	 */
	private static void appendFilter(StringBuilder sql, List<Object> params, String keyword, String curSchemaName) {
		if (StringUtil.isNotEmpty(keyword)) {
			sql.append(" and MSCH_NAME like ?");
			params.add("%" + keyword + "%");
		}
		if (StringUtil.isNotEmpty(curSchemaName)) {
			sql.append(" and MSCH_NAME = ?");
			params.add(curSchemaName);
		}
	}

	@Override
	public void createReplicationSchema(ReplicationSchema replicationSchema) {
		// Executes the same wrapped list that buildDDL joins for the preview.
		executes(ReplicationDao.inConfig(replicationSchema.getRep().getGroupName(), List.of(buildCreateDDL(replicationSchema))));
	}

	@Override
	public String buildDDL(ReplicationSchema replicationSchema) {
		return String.join(StringUtil.LINE_SEPARATOR,
				ReplicationDao.inConfig(replicationSchema.getRep().getGroupName(), List.of(buildCreateDDL(replicationSchema))));
	}

	@Override
	public String buildCreateDDL(ReplicationSchema replicationSchema) {
		// The arguments go in this order: replication, master schema, slave schema, read-only
		// flag.
		return "call SP_RPS_ADD_SCH_MAP(" + AdminSql.literal(replicationSchema.getRep().getName()) + ", "
				+ AdminSql.literal(replicationSchema.getmSchema()) + ", " + AdminSql.literal(replicationSchema.getsSchema()) + ", "
				+ AdminSql.flag(replicationSchema.isReadonly()) + ");";
	}

	@Override
	public void dropReplicationSchema(ReplicationSchema replicationSchema) {
		executes(buildDropDDL(replicationSchema));
	}

	@Override
	public List<String> buildDropDDL(ReplicationSchema replicationSchema) {
		// Removal identifies the map by replication, master schema and slave schema, without the
		// read-only flag.
		return ReplicationDao.inConfig(replicationSchema.getRep().getGroupName(),
				List.of("call SP_RPS_REMOVE_SCH_MAP(" + AdminSql.literal(replicationSchema.getRep().getName()) + ", "
						+ AdminSql.literal(replicationSchema.getmSchema()) + ", " + AdminSql.literal(replicationSchema.getsSchema()) + ");"));
	}
}
