/*
 * Reads and changes the database-level maps of a replication in SYSREP.RPS_DB_MAPS. Reads run a
 * select bound to the replication's name and turn each row into a ReplicationDatabase that points
 * back to the passed replication. Changes are built as procedure-call strings first. Create,
 * preview and drop all pass those strings through ReplicationDao.inConfig with the replication's
 * group name, so the executed statements and the previewed text come from the same builders.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDatabaseDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database-level maps of a replication (SYSREP.RPS_DB_MAPS): the whole master database replicated
 * to the slave.
 * @see com.norrolix.manager.dao.IReplicationDatabaseDao
 */
@Service
public class ReplicationDatabaseDao extends ToolJdbcDao implements IReplicationDatabaseDao {

	@Override
	public List<ReplicationDatabase> getReplicationDatabases(Replication replication) {
		// A zero endRow adds no top clause and a null order keeps ascending, so this returns every
		// map of the replication.
		return getReplicationDatabases(replication, 0, 0, null);
	}

	@Override
	public List<ReplicationDatabase> getReplicationDatabases(final Replication replication, long startRow, long endRow,
			OrderByObject orderByObject) {
		// When endRow is above zero the query is paged with a top start, end clause, and a
		// negative startRow is clamped to zero: startRow -3 with endRow 50 gives "select top 0,
		// 50". An endRow of 0 or less leaves the select unbounded.
		StringBuilder sql = new StringBuilder(endRow > 0 ? "select top " + Math.max(startRow, 0) + ", " + endRow : "select");
		sql.append(" REP_NAME, READ_ONLY_MODE from SYSREP.RPS_DB_MAPS where REP_NAME = ? order by REP_NAME");
		// Only the DESC type adds a direction; any other order type, or no order object, keeps the
		// ascending default.
		if (orderByObject != null && orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_DESC) {
			sql.append(" desc");
		}
		return select(sql.toString(), new Object[] { replication.getName() }, new ResultSetProcessor<List<ReplicationDatabase>>() {
			@Override
			public List<ReplicationDatabase> process(ResultSet rs) throws SQLException {
				List<ReplicationDatabase> list = new ArrayList<ReplicationDatabase>();
				while (rs.next()) {
					ReplicationDatabase db = new ReplicationDatabase();
					db.setRep(replication);
					db.setName(rs.getString(1));
					// Only a stored 1 means read-only; any other value reads as writable.
					db.setReadonly(rs.getInt(2) == 1);
					list.add(db);
				}
				return list;
			}
		});
	}

	@Override
	public int getReplicationDatabasesCount(Replication replication) {
		Integer count = select("select count(*) from SYSREP.RPS_DB_MAPS where REP_NAME = ?", new Object[] { replication.getName() },
				new ResultSetProcessor<Integer>() {
					@Override
					public Integer process(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getInt(1) : 0;
					}
				});
		// A null from select is reported as zero maps.
		return count == null ? 0 : count;
	}

	@Override
	public void createReplicationDatabase(ReplicationDatabase replicationDatabase) {
		// Executes the same wrapped statement list that buildDDL joins for the preview.
		executes(ReplicationDao.inConfig(replicationDatabase.getRep().getGroupName(), List.of(buildCreateDDL(replicationDatabase))));
	}

	/**
	 * The whole configuration the dialog previews: begin, the map, apply.
	 */
	@Override
	public String buildDDL(ReplicationDatabase replicationDatabase) {
		return String.join(StringUtil.LINE_SEPARATOR,
				ReplicationDao.inConfig(replicationDatabase.getRep().getGroupName(), List.of(buildCreateDDL(replicationDatabase))));
	}

	@Override
	public String buildCreateDDL(ReplicationDatabase replicationDatabase) {
		// The call takes only the replication's name and the read-only flag.
		return "call SP_RPS_ADD_DB_MAP(" + AdminSql.literal(replicationDatabase.getRep().getName()) + ", "
				+ AdminSql.flag(replicationDatabase.isReadonly()) + ");";
	}

	@Override
	public void dropReplicationDatabase(ReplicationDatabase replicationDatabase) {
		executes(buildDropDDL(replicationDatabase));
	}

	@Override
	public List<String> buildDropDDL(ReplicationDatabase replicationDatabase) {
		// Unlike buildCreateDDL, which returns the bare call, this returns the statements already
		// wrapped for the group, so dropReplicationDatabase can execute them as they are.
		return ReplicationDao.inConfig(replicationDatabase.getRep().getGroupName(),
				List.of("call SP_RPS_REMOVE_DB_MAP(" + AdminSql.literal(replicationDatabase.getRep().getName()) + ");"));
	}
}
