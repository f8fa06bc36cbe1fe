/*
 * Lists, counts, creates and drops replication groups kept in SYSREP.RPS_GROUPS. The list and
 * count queries share appendKeyword, so a page and its total use the same name filter and the same
 * bound parameters. Create and drop each build a single procedure-call string and run it with
 * update, without the group configuration wrapping that the map DAOs use.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationGroupDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.ReplicationGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replication groups (SYSREP.RPS_GROUPS).
 * @see com.norrolix.manager.dao.IReplicationGroupDao
 */
@Service
public class ReplicationGroupDao extends ToolJdbcDao implements IReplicationGroupDao {

	@Override
	public List<ReplicationGroup> getReplicationGroups() {
		// With no keyword, no paging and the default order, this returns every group sorted by
		// name.
		return getReplicationGroups(null, false, false, 0, 0, null);
	}

	/**
	 * Groups whose name is the keyword (isFullMatch) or contains it (isPartMatch).
	 */
	@Override
	public List<ReplicationGroup> getReplicationGroups(String keyword, boolean isFullMatch, boolean isPartMatch, long startRow,
			long endRow, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<Object>();
		// A positive endRow pages with a top start, end clause, with start clamped at zero;
		// otherwise all matching rows come back.
		StringBuilder sql = new StringBuilder(endRow > 0 ? "select top " + Math.max(startRow, 0) + ", " + endRow : "select");
		// The constant 1 = 1 condition lets appendKeyword add its filter as " and ..." whether or
		// not a filter is present.
		sql.append(" NAME, DESC$ from SYSREP.RPS_GROUPS where 1 = 1");
		appendKeyword(sql, params, keyword, isFullMatch, isPartMatch);
		sql.append(" order by ");
		// Only column index 2 with an explicit order type sorts by description; any other index,
		// the NOORDER type or no order object sorts by name.
		if (orderByObject != null && orderByObject.getOrderByType() != OrderByObject.ORDER_TYPE_NOORDER && orderByObject.getColIndex() == 2) {
			sql.append("DESC$");
		} else {
			sql.append("NAME");
		}
		// The direction applies to whichever column was chosen, so DESC with column 2 gives "order
		// by DESC$ desc".
		if (orderByObject != null && orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_DESC) {
			sql.append(" desc");
		}
		return select(sql.toString(), params, new ResultSetProcessor<List<ReplicationGroup>>() {
			@Override
			public List<ReplicationGroup> process(ResultSet rs) throws SQLException {
				List<ReplicationGroup> list = new ArrayList<ReplicationGroup>();
				while (rs.next()) {
					ReplicationGroup group = new ReplicationGroup();
					group.setName(rs.getString(1));
					// A group has no separate key, so its name also serves as its id.
					group.setId(rs.getString(1));
					// The description is trimmed to empty text when absent.
					group.setDesc(StringUtil.trimToEmpty(rs.getString(2)));
					list.add(group);
				}
				return list;
			}
		});
	}

	@Override
	public int getReplicationGroupsCount(String keyword, boolean isFullMatch, boolean isPartMatch) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select count(*) from SYSREP.RPS_GROUPS where 1 = 1");
		appendKeyword(sql, params, keyword, isFullMatch, isPartMatch);
		Integer count = select(sql.toString(), params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
		// A null from select counts as zero groups.
		return count == null ? 0 : count;
	}

	/**
	 * An empty keyword adds no filter. A full match wins when both flags are set, and with neither
	 * flag set the keyword is ignored. For keyword "ab", a part match binds "%ab%" and so matches
	 * any name that contains it.
	 */
	private static void appendKeyword(StringBuilder sql, List<Object> params, String keyword, boolean isFullMatch, boolean isPartMatch) {
		if (StringUtil.isEmpty(keyword)) {
			return;
		}
		if (isFullMatch) {
			sql.append(" and NAME = ?");
			params.add(keyword);
		} else if (isPartMatch) {
			sql.append(" and NAME like ?");
			params.add("%" + keyword + "%");
		}
	}

	@Override
	public void createReplicationGroup(ReplicationGroup replicationGroup) {
		// Runs the same single call string that buildReplicationGroupCreateDDL returns for
		// preview.
		update(buildReplicationGroupCreateDDL(replicationGroup));
	}

	@Override
	public String buildReplicationGroupCreateDDL(ReplicationGroup replicationGroup) {
		return "call SP_RPS_ADD_GROUP(" + AdminSql.literal(replicationGroup.getName()) + ", " + AdminSql.literal(replicationGroup.getDesc())
				+ ");";
	}

	@Override
	public void dropReplicationGroup(ReplicationGroup replicationGroup) {
		update(buildReplicationGroupDropDDL(replicationGroup));
	}

	@Override
	public String buildReplicationGroupDropDDL(ReplicationGroup replicationGroup) {
		return "call SP_RPS_DROP_GROUP(" + AdminSql.literal(replicationGroup.getName()) + ");";
	}
}
