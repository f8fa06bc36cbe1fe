/*
 * Manages replication relations, their timers and their fault timeouts through the RPS system
 * procedures and the SYSREP tables. Reads use one join of relations, timers and groups, filtered
 * by appendFilter and mapped by position in RepProcessor. Every change is built as a list of
 * statements, which inConfig wraps between begin and apply calls for the relation's group. The
 * build methods return these lists so a caller can show them, and the create, modify and drop
 * methods run them with executes. Modify sends only what differs between the edited and the loaded
 * relation.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.model.Mal;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.manager.model.ReplicationFaultHistory;
import com.norrolix.manager.model.ReplicationGroup;
import com.norrolix.manager.model.Timer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replication relations of the replication service (RPS), kept in the SYSREP schema that
 * SP_INIT_REP_SYS creates. Every change runs inside SP_RPS_SET_BEGIN(group) … SP_RPS_SET_APPLY().
 * @see com.norrolix.manager.dao.IReplicationDao
 */
@Service
public class ReplicationDao extends ToolJdbcDao implements IReplicationDao {

	/**
	 * Twenty-two columns, read by position in RepProcessor: 1 to 11 describe the relation, 12 is
	 * the group description, and 13 to 22 describe the timer. Their order must match RepProcessor.
	 */
	private static final String REP_COLUMNS = "R.REP_ID, R.REP_NAME, R.GROUP_NAME, R.REP_DESC, R.MINST_NAME, R.SINST_NAME, R.ARCH_DIR, R.TIMER_NAME, R.REP_TIMEOUT, R.MINST_TIMEOUT, R.SINST_TIMEOUT, G.DESC$, T.DESCRIBE, T.TYPE$, T.FREQ_INTERVAL, T.FREQ_SUB_INTERVAL, T.FREQ_MINUTE_INTERVAL, T.START_TIME, T.END_TIME, T.DURING_START_DATE, T.DURING_END_DATE, T.NO_END_DATE";

	/**
	 * Indexed by OrderByObject's 1-based column index, so index 1 sorts by R.REP_NAME and 5 by
	 * R.REP_DESC.
	 */
	private static final String[] REP_ORDER_COLUMNS = { "R.REP_NAME", "R.GROUP_NAME", "R.MINST_NAME", "R.SINST_NAME", "R.REP_DESC" };

	/**
	 * The statements of one RPS configuration of the group: begin, the changes, apply.
	 */
	static List<String> inConfig(String groupName, List<String> changes) {
		List<String> sqls = new ArrayList<String>();
		// The group is written in as a literal. Begin always comes first and apply last, with the
		// changes between them in the order given.
		sqls.add("call SP_RPS_SET_BEGIN(" + AdminSql.literal(groupName) + ");");
		sqls.addAll(changes);
		sqls.add("call SP_RPS_SET_APPLY();");
		return sqls;
	}

	@Override
	public boolean isRPSEnable() {
		String sql = "select count(*) from SYSOBJECTS OBJ, SYSOBJECTS SCH where OBJ.SCHID = SCH.ID and SCH.TYPE$ = 'SCH' and SCH.NAME = 'SYSREP' and OBJ.NAME = 'RPS_GROUPS'";
		// RPS counts as enabled when SYSREP holds an object named RPS_GROUPS; a null count counts
		// as disabled.
		Long count = select(sql, AdminSql.firstLong());
		return count != null && count > 0;
	}

	@Override
	public void initRPS() {
		// Runs what getInitSqls returns, so the script a caller shows is the one executed.
		executes(Arrays.asList(getInitSqls()));
	}

	@Override
	public void clearRPS() {
		// Likewise runs exactly what getClearSqls returns.
		executes(Arrays.asList(getClearSqls()));
	}

	@Override
	public String[] getInitSqls() {
		return new String[] { "call SP_INIT_REP_SYS(1)" };
	}

	@Override
	public String[] getClearSqls() {
		return new String[] { "call SP_INIT_REP_SYS(0)" };
	}

	@Override
	public List<Replication> getReplications(ReplicationGroup replicationGroup) {
		// The timer is left-joined so relations without one still appear, with null timer columns;
		// the group join is an inner join in the where clause.
		StringBuilder sql = new StringBuilder("select ").append(REP_COLUMNS)
				.append(" from SYSREP.RPS_REPLICATIONS R left join SYSREP.RPS_TIMERS T on T.NAME = R.TIMER_NAME, SYSREP.RPS_GROUPS G where R.GROUP_NAME = G.NAME");
		List<Object> params = new ArrayList<Object>();
		// A null group lists the relations of every group.
		if (replicationGroup != null) {
			sql.append(" and R.GROUP_NAME = ?");
			params.add(replicationGroup.getName());
		}
		sql.append(" order by R.REP_NAME");
		return select(sql.toString(), params, new RepProcessor());
	}

	/**
	 * Replications whose name matches the keyword (whole name when isFullMatch, contained when
	 * isPartMatch), type "M" (this instance the master) or "S" (the slave) of the local instance
	 * when isLocal, and only timed ones when isTS.
	 */
	@Override
	public List<Replication> getReplications(String keyword, boolean isFullMatch, boolean isPartMatch, String type, boolean isLocal,
			boolean isTS, long startRow, long endRow, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<Object>();
		// An endRow above 0 adds a TOP clause with startRow, clamped to at least 0, and endRow; an
		// endRow of 0 or less lists all rows.
		StringBuilder sql = new StringBuilder(endRow > 0 ? "select top " + Math.max(startRow, 0) + ", " + endRow : "select");
		sql.append(" ").append(REP_COLUMNS).append(" from SYSREP.RPS_REPLICATIONS R left join SYSREP.RPS_TIMERS T on T.NAME = R.TIMER_NAME, SYSREP.RPS_GROUPS G where R.GROUP_NAME = G.NAME");
		appendFilter(sql, params, keyword, isFullMatch, isPartMatch, type, isLocal, isTS);
		sql.append(" order by ");
		// No ordering object, NOORDER, or an index outside 1 to the column count falls back to
		// R.REP_NAME. Otherwise any type other than DESC sorts ascending; for example, index 3
		// with DESC sorts by R.MINST_NAME desc.
		if (orderByObject == null || orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER
				|| orderByObject.getColIndex() < 1 || orderByObject.getColIndex() > REP_ORDER_COLUMNS.length) {
			sql.append("R.REP_NAME");
		} else {
			sql.append(REP_ORDER_COLUMNS[orderByObject.getColIndex() - 1])
					.append(orderByObject.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
		}
		return select(sql.toString(), params, new RepProcessor());
	}

	@Override
	public int getReplicationsCount(String keyword, boolean isFullMatch, boolean isPartMatch, String type, boolean isLocal, boolean isTS) {
		List<Object> params = new ArrayList<Object>();
		// The count needs no timer join because appendFilter tests only R.TIMER_NAME; a missing
		// row or a null count gives 0.
		StringBuilder sql = new StringBuilder("select count(*) from SYSREP.RPS_REPLICATIONS R, SYSREP.RPS_GROUPS G where R.GROUP_NAME = G.NAME");
		appendFilter(sql, params, keyword, isFullMatch, isPartMatch, type, isLocal, isTS);
		Integer count = select(sql.toString(), params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
		return count == null ? 0 : count;
	}

	private static void appendFilter(StringBuilder sql, List<Object> params, String keyword, boolean isFullMatch, boolean isPartMatch,
			String type, boolean isLocal, boolean isTS) {
		// An empty keyword adds no name filter. Full match wins when both flags are set, and with
		// neither flag the keyword is ignored; a part match for ab binds %ab%.
		if (StringUtil.isNotEmpty(keyword)) {
			if (isFullMatch) {
				sql.append(" and R.REP_NAME = ?");
				params.add(keyword);
			} else if (isPartMatch) {
				sql.append(" and R.REP_NAME like ?");
				params.add("%" + keyword + "%");
			}
		}
		if (isLocal) {
			// Only "S", in any case, compares the slave instance; any other type, null included,
			// compares the master. Either is matched against the INSTANCE_NAME row of V$DM_INI.
			String column = "S".equalsIgnoreCase(type) ? "R.SINST_NAME" : "R.MINST_NAME";
			sql.append(" and ").append(column).append(" = (select PARA_VALUE from V$DM_INI where PARA_NAME = 'INSTANCE_NAME')");
		}
		if (isTS) {
			// A relation counts as timed when it has a timer name.
			sql.append(" and R.TIMER_NAME is not null");
		}
	}

	private static class RepProcessor extends ResultSetProcessor<List<Replication>> {
		@Override
		public List<Replication> process(ResultSet rs) throws SQLException {
			List<Replication> list = new ArrayList<Replication>();
			while (rs.next()) {
				Replication rep = new Replication();
				rep.setId(rs.getString(1));
				rep.setName(rs.getString(2));
				ReplicationGroup group = new ReplicationGroup();
				group.setName(rs.getString(3));
				group.setDesc(StringUtil.trimToEmpty(rs.getString(12)));
				rep.setGroup(group);
				rep.setRepDesc(StringUtil.trimToEmpty(rs.getString(4)));
				rep.setMInstance(rs.getString(5));
				rep.setSInstance(rs.getString(6));
				rep.setArchPath(StringUtil.trimToEmpty(rs.getString(7)));
				String timerName = rs.getString(8);
				// A Timer is built only when TIMER_NAME is non-empty; otherwise the timer columns
				// are ignored and no timer is set.
				if (StringUtil.isNotEmpty(timerName)) {
					Timer timer = new Timer();
					timer.setName(timerName);
					timer.setDescription(StringUtil.trimToEmpty(rs.getString(13)));
					timer.setType(rs.getInt(14));
					timer.setFreqenceInterval(rs.getInt(15));
					timer.setFreqenceSubInterval(rs.getInt(16));
					timer.setFreqenceMinuteInterval(rs.getInt(17));
					timer.setStartTime(rs.getString(18));
					timer.setEndTime(rs.getString(19));
					timer.setDuringStartDate(rs.getString(20));
					// getInt gives 0 for SQL NULL, so the end date is kept when NO_END_DATE is 0
					// or null and dropped otherwise; buildTimer writes the same flag back.
					if (rs.getInt(22) == 0) {
						timer.setDuringEndDate(rs.getString(21));
					}
					rep.setTimer(timer);
				}
				rep.setRepTimeOut(timeout(rs.getString(9)));
				rep.setMInstanceTimeOut(timeout(rs.getString(10)));
				rep.setSInstanceTimeOut(timeout(rs.getString(11)));
				list.add(rep);
			}
			return list;
		}

		private static String timeout(String value) {
			// A null timeout becomes TIME_OUT_UNDEFINED, which changed() later treats as not
			// given.
			return value == null ? Replication.TIME_OUT_UNDEFINED : value.trim();
		}
	}

	@Override
	public void createReplication(Replication replication) {
		executes(buildRepCreateDDL(replication));
	}

	/**
	 * Adds the relation with its timer (for a timed, asynchronous one) and its fault timeouts.
	 */
	@Override
	public List<String> buildRepCreateDDL(Replication replication) {
		List<String> changes = new ArrayList<String>();
		Timer timer = replication.getTimer();
		if (timer != null) {
			// The timer statement comes before SP_RPS_ADD_REPLICATION, which names that timer, or
			// NULL when there is none.
			changes.add(buildTimer(timer));
		}
		changes.add(new StringBuilder("call SP_RPS_ADD_REPLICATION(").append(AdminSql.literal(replication.getGroupName())).append(", ")
				.append(AdminSql.literal(replication.getName())).append(", ")
				.append(AdminSql.literal(replication.getRepDesc())).append(", ")
				.append(AdminSql.literal(replication.getMInstance())).append(", ")
				.append(AdminSql.literal(replication.getSInstance())).append(", ")
				.append(timer == null ? "NULL" : AdminSql.literal(timer.getName())).append(", ")
				.append(AdminSql.literalOrNull(replication.getArchPath())).append(");").toString());
		// With no origin, every timeout that is given and not undefined is set.
		appendTimeouts(changes, replication, null);
		return inConfig(replication.getGroupName(), changes);
	}

	/**
	 * SP_RPS_ADD_TIMER with the timer's schedule.
	 */
	static String buildTimer(Timer timer) {
		// The last two arguments go together: with an end date, the date and flag 0 are passed;
		// without one, NULL and flag 1.
		return new StringBuilder("call SP_RPS_ADD_TIMER(").append(AdminSql.literal(timer.getName())).append(", ")
				.append(AdminSql.literal(timer.getDescription())).append(", ")
				.append(timer.getType()).append(", ")
				.append(timer.getFreqenceInterval()).append(", ")
				.append(timer.getFreqenceSubInterval()).append(", ")
				.append(timer.getFreqenceMinuteInterval()).append(", ")
				.append(AdminSql.literalOrNull(timer.getStartTime())).append(", ")
				.append(AdminSql.literalOrNull(timer.getEndTime())).append(", ")
				.append(AdminSql.literalOrNull(timer.getDuringStartDate())).append(", ")
				.append(timer.hasEndDate() ? AdminSql.literalOrNull(timer.getDuringEndDate()) : "NULL").append(", ")
				.append(timer.hasEndDate() ? 0 : 1).append(");").toString();
	}

	private static void appendTimeouts(List<String> changes, Replication rep, Replication origin) {
		// The route timeout is keyed by the relation name, and the two instance timeouts by the
		// master and slave instance names.
		String name = AdminSql.literal(rep.getName());
		if (changed(rep.getRepTimeOut(), origin == null ? null : origin.getRepTimeOut())) {
			changes.add("call SP_RPS_SET_ROUTE_FAULT_TIMEOUT(" + name + ", " + AdminSql.number(rep.getRepTimeOut()) + ");");
		}
		if (changed(rep.getMInstanceTimeOut(), origin == null ? null : origin.getMInstanceTimeOut())) {
			changes.add("call SP_RPS_SET_INST_FAULT_TIMEOUT(" + AdminSql.literal(rep.getMInstance()) + ", " + AdminSql.number(rep.getMInstanceTimeOut())
					+ ");");
		}
		if (changed(rep.getSInstanceTimeOut(), origin == null ? null : origin.getSInstanceTimeOut())) {
			changes.add("call SP_RPS_SET_INST_FAULT_TIMEOUT(" + AdminSql.literal(rep.getSInstance()) + ", " + AdminSql.number(rep.getSInstanceTimeOut())
					+ ");");
		}
	}

	/**
	 * A timeout is set when it is given (not empty, not undefined) and differs from the origin.
	 */
	private static boolean changed(String value, String origin) {
		String now = StringUtil.trimToEmpty(value);
		// For example, "" or TIME_OUT_UNDEFINED give false, "30" against origin " 30 " gives false
		// after trimming, and "30" against null gives true.
		if (now.isEmpty() || Replication.TIME_OUT_UNDEFINED.equals(now)) {
			return false;
		}
		return !now.equals(StringUtil.trimToEmpty(origin));
	}

	/**
	 * The dialog passes the edited relation first, then the loaded one.
	 */
	@Override
	public void modifyReplication(Replication replication, Replication oldReplication) {
		List<String> sqls = buildRepModifyDDL(replication, oldReplication);
		// An empty list means nothing changed, so no begin/apply pair is run.
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	/**
	 * The description, the timer and the timeouts that changed; nothing when none did.
	 */
	@Override
	public List<String> buildRepModifyDDL(Replication replication, Replication oldReplication) {
		List<String> changes = new ArrayList<String>();
		// The relation is addressed by its loaded name and group. Descriptions are compared after
		// trimming, so a change in surrounding whitespace alone sends nothing.
		String name = AdminSql.literal(oldReplication.getName());
		if (!StringUtil.equals(StringUtil.trimToEmpty(replication.getRepDesc()), StringUtil.trimToEmpty(oldReplication.getRepDesc()))) {
			changes.add("call SP_RPS_SET_REP_DESC(" + name + ", " + AdminSql.literal(replication.getRepDesc()) + ");");
		}
		Timer timer = replication.getTimer();
		Timer oldTimer = oldReplication.getTimer();
		// Timers are compared as object references, so the same object counts as unchanged. A
		// different object, even with equal settings, is re-added and re-linked, and a null new
		// timer unlinks with NULL.
		if (timer != oldTimer) {
			if (timer != null) {
				changes.add(buildTimer(timer));
			}
			changes.add("call SP_RPS_SET_REP_TIMER(" + name + ", " + (timer == null ? "NULL" : AdminSql.literal(timer.getName())) + ");");
		}
		appendTimeouts(changes, replication, oldReplication);
		// Returned unwrapped when empty, so the caller can skip execution.
		if (changes.isEmpty()) {
			return changes;
		}
		return inConfig(oldReplication.getGroupName(), changes);
	}

	@Override
	public void dropReplication(Replication replication) {
		executes(buildDropDDL(replication));
	}

	@Override
	public List<String> buildDropDDL(Replication replication) {
		List<String> changes = new ArrayList<String>();
		// Only the name identifies the relation to drop; its group picks the configuration the
		// drop runs in.
		changes.add("call SP_RPS_DROP_REPLICATION(" + AdminSql.literal(replication.getName()) + ");");
		return inConfig(replication.getGroupName(), changes);
	}

	/**
	 * The instances of the MAL (inter-instance link) configuration.
	 */
	@Override
	public List<Mal> getMal() {
		// Read from V$DM_MAL_INI, ordered by instance name; the address, port and type fields
		// become "" when null.
		String sql = "select MAL_NAME, MAL_INST_NAME, MAL_HOST, MAL_PORT, MAL_INST_HOST, MAL_INST_PORT, MAL_TYPE from V$DM_MAL_INI order by MAL_INST_NAME";
		return select(sql, new ResultSetProcessor<List<Mal>>() {
			@Override
			public List<Mal> process(ResultSet rs) throws SQLException {
				List<Mal> list = new ArrayList<Mal>();
				while (rs.next()) {
					Mal mal = new Mal();
					mal.setName(rs.getString(1));
					mal.setInstName(rs.getString(2));
					mal.setIp(StringUtil.trimToEmpty(rs.getString(3)));
					mal.setMalPort(StringUtil.trimToEmpty(rs.getString(4)));
					mal.setInstIp(StringUtil.trimToEmpty(rs.getString(5)));
					mal.setInstPort(StringUtil.trimToEmpty(rs.getString(6)));
					mal.setMalType(StringUtil.trimToEmpty(rs.getString(7)));
					list.add(mal);
				}
				return list;
			}
		});
	}

	@Override
	public long getFaultHistoryCount(ReplicationGroup replicationGroup) {
		StringBuilder sql = new StringBuilder("select count(*) from SYSREP.RPS_FAULT_HISTORIES");
		List<Object> params = new ArrayList<Object>();
		// A null group counts the faults of every group; a null count gives 0.
		if (replicationGroup != null) {
			sql.append(" where GROUP_NAME = ?");
			params.add(replicationGroup.getName());
		}
		Long count = select(sql.toString(), params, AdminSql.firstLong());
		return count == null ? 0L : count;
	}

	/**
	 * A page (page size, page number, as the editor passes them) of the group's faults (all
	 * groups for null), newest first.
	 */
	@Override
	public List<ReplicationFaultHistory> getFaultHistory(ReplicationGroup replicationGroup, long pageSize, long pageNum) {
		// AdminSql.selectPage supplies the leading select with its paging, so the column list
		// follows it directly.
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(pageSize, pageNum))
				.append(" GROUP_NAME, OBJ_NAME, FAULT_TYPE, START_TIME, END_TIME from SYSREP.RPS_FAULT_HISTORIES");
		List<Object> params = new ArrayList<Object>();
		if (replicationGroup != null) {
			sql.append(" where GROUP_NAME = ?");
			params.add(replicationGroup.getName());
		}
		// Orders faults newest first by START_TIME.
		sql.append(" order by START_TIME desc");
		return select(sql.toString(), params, new ResultSetProcessor<List<ReplicationFaultHistory>>() {
			@Override
			public List<ReplicationFaultHistory> process(ResultSet rs) throws SQLException {
				List<ReplicationFaultHistory> list = new ArrayList<ReplicationFaultHistory>();
				while (rs.next()) {
					ReplicationFaultHistory history = new ReplicationFaultHistory();
					history.setGroupName(rs.getString(1));
					history.setObjName(StringUtil.trimToEmpty(rs.getString(2)));
					history.setFaultType(StringUtil.trimToEmpty(rs.getString(3)));
					history.setStartTime(StringUtil.trimToEmpty(rs.getString(4)));
					history.setEndTime(StringUtil.trimToEmpty(rs.getString(5)));
					list.add(history);
				}
				return list;
			}
		});
	}
}
