/*
 * Administers Data Watch groups, their instances and their history. Data Watch counts as available
 * when a GROUPS object exists in the SYSDW schema; init and clear run SP_INIT_DW_SYS with 1 or 0.
 * Group and instance lists build TOP-paged, optionally filtered SELECTs over the SYSDW tables.
 * Changes are SP_DW_ calls whose text comes from the build methods, so the script shown and the
 * statements run are the same strings. Status-changing group calls also update the passed object
 * once the call returns, without rereading it.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWHistory;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.model.OrderByObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data Watch (standby) groups and their instances, kept in the SYSDW schema that SP_INIT_DW_SYS
 * creates, and controlled through the SP_DW_ routines.
 * @see com.norrolix.manager.dao.IDataWatchDao
 */
@Service
public class DataWatchDao extends ToolJdbcDao implements IDataWatchDao {

	private static final String GROUP_COLUMNS = "NAME, DESCRIBE, NASFO_ITV, ASFO_ITV, CFG_APPLIED, STATUS";

	private static final String[] GROUP_ORDER_COLUMNS = { "NAME", "DESCRIBE", "NASFO_ITV", "ASFO_ITV", "STATUS" };

	private static final String INSTANCE_COLUMNS = "GROUP_NAME, INST_NAME, SYS_MODE, ARCH_TYPE, ARCH_TIMER, STATUS, FLSN, CLSN, SLSN";

	private static final String[] INSTANCE_ORDER_COLUMNS = { "INST_NAME", "SYS_MODE", "ARCH_TYPE", "STATUS" };

	@Override
	public boolean isDWEnable() {
		// Counts objects named GROUPS inside a schema named SYSDW; SCH.TYPE$ = 'SCH' limits the
		// join to schema rows. A null or zero count means Data Watch is not set up.
		String sql = "select count(*) from SYSOBJECTS OBJ, SYSOBJECTS SCH where OBJ.SCHID = SCH.ID and SCH.TYPE$ = 'SCH' and SCH.NAME = 'SYSDW' and OBJ.NAME = 'GROUPS'";
		Long count = select(sql, AdminSql.firstLong());
		return count != null && count > 0;
	}

	@Override
	public void initDataWatch() {
		// getInitSqls is the one source of this text, so the script shown for init and the
		// statement executed stay identical; clear works the same way.
		executes(Arrays.asList(getInitSqls()));
	}

	@Override
	public void clearDataWatch() {
		executes(Arrays.asList(getClearSqls()));
	}

	@Override
	public String[] getInitSqls() {
		return new String[] { "call SP_INIT_DW_SYS(1)" };
	}

	@Override
	public String[] getClearSqls() {
		return new String[] { "call SP_INIT_DW_SYS(0)" };
	}

	@Override
	public List<DWGroup> getGroup(String name, boolean fuzzy) {
		// A limit of 0 disables TOP, so all matching groups come back, ordered by name.
		return getGroup(name, fuzzy, false, 0, 0, null);
	}

	/**
	 * Groups by name (exact, or containing it when fuzzy); realtime keeps only the started ones.
	 */
	@Override
	public List<DWGroup> getGroup(String name, boolean fuzzy, boolean realtime, long startrow, long limit, OrderByObject order) {
		// Paging is a "top offset, count" prefix: startrow 20 and limit 10 give "select top 20,
		// 10". A negative startrow is clamped to 0, and a limit of 0 or less adds no TOP at all.
		StringBuilder sql = new StringBuilder(limit > 0 ? "select top " + Math.max(startrow, 0) + ", " + limit : "select");
		sql.append(" ").append(GROUP_COLUMNS).append(" from SYSDW.GROUPS where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(name)) {
			sql.append(fuzzy ? " and NAME like ?" : " and NAME = ?");
			params.add(fuzzy ? "%" + name + "%" : name);
		}
		if (realtime) {
			// The status constant is concatenated as a number rather than bound.
			sql.append(" and STATUS = ").append(DWGroup.STATUS_START);
		}
		appendOrder(sql, order, GROUP_ORDER_COLUMNS, "NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<DWGroup>>() {
			@Override
			public List<DWGroup> process(ResultSet rs) throws SQLException {
				List<DWGroup> list = new ArrayList<DWGroup>();
				while (rs.next()) {
					DWGroup group = new DWGroup();
					group.setName(rs.getString(1));
					// The group name doubles as its id.
					group.setId(rs.getString(1));
					group.setDesc(StringUtil.trimToEmpty(rs.getString(2)));
					group.setNasfoInterval(rs.getInt(3));
					group.setAsfoInterval(rs.getInt(4));
					// Only a CFG_APPLIED of 1 means applied; a NULL, which getInt reads as 0,
					// counts as not applied.
					group.setCfgApplied(rs.getInt(5) == 1);
					group.setStatus(rs.getInt(6));
					list.add(group);
				}
				return list;
			}
		});
	}

	@Override
	public void createGroup(DWGroup group) {
		executes(buildGroupCreateDDL(group));
	}

	@Override
	public List<String> buildGroupCreateDDL(DWGroup group) {
		List<String> sqls = new ArrayList<String>();
		sqls.add("call SP_DW_CREATE_GROUP(" + AdminSql.literal(group.getName()) + ", " + AdminSql.literal(group.getDesc()) + ");");
		// The interval call is added only when either interval differs from DWGroup.DEF_ITV, so a
		// group with both defaults is created by a single statement.
		if (group.getNasfoInterval() != DWGroup.DEF_ITV || group.getAsfoInterval() != DWGroup.DEF_ITV) {
			sqls.add(buildIntervals(group));
		}
		return sqls;
	}

	private static String buildIntervals(DWGroup group) {
		return "call SP_DW_SET_GROUP_ITV(" + AdminSql.literal(group.getName()) + ", " + group.getNasfoInterval() + ", "
				+ group.getAsfoInterval() + ");";
	}

	/**
	 * The dialog passes the edited group first, then the loaded one.
	 */
	@Override
	public void modifyGroup(DWGroup group, DWGroup originGroup) {
		List<String> sqls = buildGroupModifyDDL(group, originGroup);
		if (!sqls.isEmpty()) {
			// When neither description nor intervals changed, no statements are produced and
			// nothing runs.
			executes(sqls);
		}
	}

	@Override
	public List<String> buildGroupModifyDDL(DWGroup group, DWGroup originGroup) {
		List<String> sqls = new ArrayList<String>();
		// Both descriptions pass through StringUtil.trimToEmpty before the comparison. The call is
		// addressed by originGroup's name, the one already stored.
		if (!StringUtil.equals(StringUtil.trimToEmpty(group.getDesc()), StringUtil.trimToEmpty(originGroup.getDesc()))) {
			sqls.add("call SP_DW_SET_GROUP_DESC(" + AdminSql.literal(originGroup.getName()) + ", " + AdminSql.literal(group.getDesc()) + ");");
		}
		if (group.getNasfoInterval() != originGroup.getNasfoInterval() || group.getAsfoInterval() != originGroup.getAsfoInterval()) {
			// Only description and intervals are compared, so a changed name produces no call of
			// its own, and the interval call uses the edited group's name.
			sqls.add(buildIntervals(group));
		}
		return sqls;
	}

	@Override
	public void dropGroup(DWGroup group) {
		update(buildGroupDropDDL(group));
	}

	@Override
	public String buildGroupDropDDL(DWGroup group) {
		return "call SP_DW_DROP_GROUP(" + AdminSql.literal(group.getName()) + ");";
	}

	@Override
	public void switchOver(DWGroup group) {
		update("call SP_DW_SWITCHOVER(?)", Arrays.<Object>asList(group.getName()));
	}

	@Override
	public void applyConfig(DWGroup group) {
		update("call SP_DW_APPLY_CONFIG(?)", Arrays.<Object>asList(group.getName()));
		// The flag is set on the passed object after the call, without reading the group back.
		group.setCfgApplied(true);
	}

	@Override
	public void startUp(DWGroup group) {
		update("call SP_DW_STARTUP(?)", Arrays.<Object>asList(group.getName()));
		// Status is set locally in the same way, so the object matches what the call asked for.
		group.setStatus(DWGroup.STATUS_START);
	}

	@Override
	public void shutDown(DWGroup group) {
		update("call SP_DW_SHUTDOWN(?)", Arrays.<Object>asList(group.getName()));
		// shutDown and stop both leave the object at STATUS_STOP.
		group.setStatus(DWGroup.STATUS_STOP);
	}

	@Override
	public void stop(DWGroup group) {
		update("call SP_DW_STOP(?)", Arrays.<Object>asList(group.getName()));
		group.setStatus(DWGroup.STATUS_STOP);
	}

	/**
	 * The instances of the MAL configuration that belong to no group yet.
	 */
	@Override
	public List<String> getConfigableInstance() {
		// An instance whose name already appears in SYSDW.INSTANCES, in any group, is left out.
		String sql = "select MAL_INST_NAME from V$DM_MAL_INI where MAL_INST_NAME not in (select INST_NAME from SYSDW.INSTANCES) order by MAL_INST_NAME";
		return select(sql, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
				return list;
			}
		});
	}

	@Override
	public List<DWInstance> getInstance(DWGroup group, String name) {
		return getInstance(group, name, 0, 0, null);
	}

	@Override
	public List<DWInstance> getInstance(DWGroup group, String name, long startrow, long limit, OrderByObject order) {
		// Same TOP paging as getGroup: limit 0 returns every instance.
		StringBuilder sql = new StringBuilder(limit > 0 ? "select top " + Math.max(startrow, 0) + ", " + limit : "select");
		sql.append(" ").append(INSTANCE_COLUMNS).append(" from SYSDW.INSTANCES where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (group != null) {
			sql.append(" and GROUP_NAME = ?");
			params.add(group.getName());
		}
		if (StringUtil.isNotEmpty(name)) {
			// The instance name is always a contains match, while getGroup can also match exactly.
			sql.append(" and INST_NAME like ?");
			params.add("%" + name + "%");
		}
		appendOrder(sql, order, INSTANCE_ORDER_COLUMNS, "INST_NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<DWInstance>>() {
			@Override
			public List<DWInstance> process(ResultSet rs) throws SQLException {
				List<DWInstance> list = new ArrayList<DWInstance>();
				while (rs.next()) {
					DWInstance inst = new DWInstance();
					inst.setGroupName(rs.getString(1));
					inst.setName(rs.getString(2));
					// The instance name doubles as its id.
					inst.setId(rs.getString(2));
					inst.setSysMode(StringUtil.trimToEmpty(rs.getString(3)));
					inst.setArchType(StringUtil.trimToEmpty(rs.getString(4)));
					inst.setArchTimer(StringUtil.trimToEmpty(rs.getString(5)));
					inst.setStatus(StringUtil.trimToEmpty(rs.getString(6)));
					inst.setFlsn(rs.getLong(7));
					inst.setClsn(rs.getLong(8));
					inst.setSlsn(rs.getLong(9));
					list.add(inst);
				}
				return list;
			}
		});
	}

	@Override
	public void createInstance(DWInstance instance) {
		update(buildInstanceCreateDDL(instance));
	}

	/**
	 * Adds the instance to its group in its mode; a standby also names how it receives the logs
	 * (and the timer of an asynchronous archive).
	 */
	@Override
	public String buildInstanceCreateDDL(DWInstance instance) {
		StringBuilder sql = new StringBuilder("call SP_DW_ADD_INSTANCE(").append(AdminSql.literal(instance.getGroupName())).append(", ")
				.append(AdminSql.literal(instance.getName())).append(", ").append(AdminSql.literal(instance.getSysMode()));
		// A standby adds its archive type, and the timer only when that type is ARCH_TYPE_ASYNC.
		// Any other mode passes NULL for both, so the call always has five arguments.
		if (DWInstance.SYS_MODE_STANDBY.equals(instance.getSysMode())) {
			sql.append(", ").append(AdminSql.literal(instance.getArchType()));
			sql.append(", ").append(DWInstance.ARCH_TYPE_ASYNC.equals(instance.getArchType())
					? AdminSql.literal(instance.getArchTimer()) : "NULL");
		} else {
			sql.append(", NULL, NULL");
		}
		return sql.append(");").toString();
	}

	@Override
	public void dropInstance(DWInstance instance) {
		update(buildInstanceDropDDL(instance));
	}

	@Override
	public String buildInstanceDropDDL(DWInstance instance) {
		return "call SP_DW_DROP_INSTANCE(" + AdminSql.literal(instance.getGroupName()) + ", " + AdminSql.literal(instance.getName()) + ");";
	}

	/**
	 * A page (page size, page number, as the editor passes them) of the group's history (all
	 * groups for null), newest first.
	 */
	@Override
	public List<DWHistory> getDWHistory(DWGroup group, long pageSize, long pageNum, OrderByObject order) {
		// AdminSql.selectPage supplies the leading select for pageSize and pageNum, and the column
		// list is appended right after it.
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum)).append(" GROUP_NAME, TIME, INFO from SYSDW.HISTORIES");
		List<Object> params = new ArrayList<Object>();
		if (group != null) {
			sql.append(" where GROUP_NAME = ?");
			params.add(group.getName());
		}
		// With no order, or NOORDER, the newest entries come first. Any other order goes through
		// appendOrder, where an index outside 1 to 3 falls back to plain TIME.
		if (order == null || order.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
			sql.append(" order by TIME desc");
		} else {
			appendOrder(sql, order, new String[] { "GROUP_NAME", "TIME", "INFO" }, "TIME");
		}
		return select(sql.toString(), params, new ResultSetProcessor<List<DWHistory>>() {
			@Override
			public List<DWHistory> process(ResultSet rs) throws SQLException {
				List<DWHistory> list = new ArrayList<DWHistory>();
				while (rs.next()) {
					DWHistory history = new DWHistory();
					history.setGroupName(rs.getString(1));
					history.setTime(StringUtil.trimToEmpty(rs.getString(2)));
					history.setInfo(StringUtil.trimToEmpty(rs.getString(3)));
					list.add(history);
				}
				return list;
			}
		});
	}

	@Override
	public long getDWHistoryCount(DWGroup group) {
		// Uses the same group filter as getDWHistory, so the total matches the pages.
		StringBuilder sql = new StringBuilder("select count(*) from SYSDW.HISTORIES");
		List<Object> params = new ArrayList<Object>();
		if (group != null) {
			sql.append(" where GROUP_NAME = ?");
			params.add(group.getName());
		}
		Long count = select(sql.toString(), params, AdminSql.firstLong());
		return count == null ? 0L : count;
	}

	@Override
	public void dropDWHistory(DWGroup group) {
		update(buildDWHistoryDropDDL(group));
	}

	/**
	 * Clears the history of the group, or of all groups for null.
	 */
	@Override
	public String buildDWHistoryDropDDL(DWGroup group) {
		// NULL clears the history of every group; otherwise the group name is passed as a quoted
		// literal.
		return "call SP_DW_CLEAR_HISTORY(" + (group == null ? "NULL" : AdminSql.literal(group.getName())) + ");";
	}

	/**
	 * Sets the observer (monitor) id this server reports to.
	 */
	@Override
	public void setOguid(long oguid) {
		// The id is bound as a parameter.
		update("call SP_DW_SET_OGUID(?)", Arrays.<Object>asList(oguid));
	}

	/**
	 * Works like CatalogFilter.order: the column index is one-based, and a null order, NOORDER or
	 * an index out of range sorts by the default column with no direction. ORDER_TYPE_DESC gives
	 * desc, and any other type gives asc.
	 */
	private static void appendOrder(StringBuilder sql, OrderByObject orderBy, String[] columns, String defaultColumn) {
		sql.append(" order by ");
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > columns.length) {
			sql.append(defaultColumn);
			return;
		}
		sql.append(columns[orderBy.getColIndex() - 1]).append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
	}
}
