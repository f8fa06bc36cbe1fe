/*
 * Reads and changes the server's audit configuration: per-user and all-user audit settings, audit
 * records, audit option codes, audit rules and SQL sequences. Settings are changed by diffing the
 * options as edited against those loaded: each dropped outcome becomes a NOAUDIT call, each new
 * one an AUDIT call. The record queries share one WHERE builder that either binds values as '?'
 * parameters or writes them as literals, so the display text matches the executed query. Rules map
 * to SP_CREATE/ALTER/DROP_AUDIT_RULE calls. Their IP and time limits are stored as comma lists
 * that parseLimits and formatLimits convert. Most change methods have a build* twin returning the
 * call text that the executing method runs.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditCondition;
import com.norrolix.manager.model.AuditRecord;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Auditing, kept by the server in the SYSAUDITOR schema: the audit options (V$AUDIT_OPTIONS, by
 * level 1 = statement, 2 = object, and subtype), the audit settings (SYSAUDIT, changed with
 * SP_AUDIT_STMT/SP_NOAUDIT_STMT and SP_AUDIT_OBJECT/SP_NOAUDIT_OBJECT), the records
 * (V$AUDITRECORDS), the audit rules (SYSAUDITRULES) and the SQL sequences (SYSAUDITSQLSEQ).
 * @see com.norrolix.manager.dao.IAuditDao
 */
@Service
public class AuditDao extends ToolJdbcDao implements IAuditDao {

	/** SYSAUDIT.WHENEVER: successful, failed, all executions. */
	static final int WHENEVER_SUCCESSFUL = 1;
	/**
	 * WHENEVER_ALL is a value of its own, not the sum of the other two flags; the condition reader
	 * sets only the matching flag.
	 */
	static final int WHENEVER_FAIL = 2;
	static final int WHENEVER_ALL = 3;

	// ---------------------------------------------------------------- settings

	@Override
	public List<AuditCondition> getAuditConditions(String userId, String objectId, int level) {
		// A null column id gives no COLID condition for statement audit and COLID = -1 for an
		// object.
		return getAuditConditions(userId, objectId, null, level);
	}

	/**
	 * The options audited for the user (id; -1 for all users) on the object and column (ids; null
	 * for statement audit), merged by option name.
	 */
	@Override
	public List<AuditCondition> getAuditConditions(String userId, String objectId, String columnId, int level) {
		// Joins each setting to its option by level and code, so every row carries the option's
		// name.
		StringBuilder sql = new StringBuilder(
				"select OPT.NAME, AUD.WHENEVER from SYSAUDITOR.SYSAUDIT AUD, SYSAUDITOR.V$AUDIT_OPTIONS OPT where AUD.LEVEL$ = OPT.LEVEL$ and AUD.TYPE$ = OPT.CODE and AUD.LEVEL$ = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(level);
		sql.append(" and AUD.UID = ?");
		// An empty user id selects the all-users rows stored under UID -1; a non-numeric id makes
		// Long.valueOf throw.
		params.add(Long.valueOf(StringUtil.isEmpty(userId) ? "-1" : userId.trim()));
		if (StringUtil.isNotEmpty(objectId)) {
			sql.append(" and AUD.TVPID = ?");
			params.add(Long.valueOf(objectId.trim()));
		}
		if (StringUtil.isNotEmpty(columnId)) {
			sql.append(" and AUD.COLID = ?");
			params.add(Long.valueOf(columnId.trim()));
		} else if (StringUtil.isNotEmpty(objectId)) {
			sql.append(" and AUD.COLID = -1");
		}
		sql.append(" order by OPT.CODE");
		return select(sql.toString(), params, new ResultSetProcessor<List<AuditCondition>>() {
			@Override
			public List<AuditCondition> process(ResultSet rs) throws SQLException {
				// Several rows can name the same option with different WHENEVER values, and are
				// merged into one condition. Rows (INSERT, 1) and (INSERT, 2) give one INSERT with
				// both succ and fail set. Insertion order keeps the code order of the query.
				Map<String, AuditCondition> conds = new LinkedHashMap<String, AuditCondition>();
				while (rs.next()) {
					String name = rs.getString(1);
					AuditCondition cond = conds.get(name);
					if (cond == null) {
						cond = new AuditCondition(name);
						conds.put(name, cond);
					}
					// A WHENEVER value other than 1, 2 or 3 sets no flag but still leaves the
					// option in the list.
					int whenever = rs.getInt(2);
					if (whenever == WHENEVER_ALL) {
						cond.setAll(true);
					} else if (whenever == WHENEVER_SUCCESSFUL) {
						cond.setSucc(true);
					} else if (whenever == WHENEVER_FAIL) {
						cond.setFail(true);
					}
				}
				return new ArrayList<AuditCondition>(conds.values());
			}
		});
	}

	/**
	 * The dialog passes the schema, the object and the column (null for none), the options per
	 * user name as edited and as loaded, and the options for all users as edited and as loaded.
	 */
	@Override
	public void objAuditSetting(String schema, String object, String column, HashMap<String, AuditCondition[]> userConditions,
			HashMap<String, AuditCondition[]> originUserConditions, AuditCondition[] conditions, AuditCondition[] originConditions) {
		List<String> sqls = buildObjAuditSettingDDL(schema, object, column, userConditions, originUserConditions, conditions,
				originConditions);
		// No call is run when nothing changed.
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	@Override
	public List<String> buildObjAuditSettingDDL(String schema, String object, String column,
			HashMap<String, AuditCondition[]> userConditions, HashMap<String, AuditCondition[]> originUserConditions,
			AuditCondition[] conditions, AuditCondition[] originConditions) {
		// The target arguments shared by every object call: schema, object, and the column only
		// when one is given.
		StringBuilder target = new StringBuilder(AdminSql.literal(schema)).append(", ").append(AdminSql.literal(object));
		if (StringUtil.isNotEmpty(column)) {
			target.append(", ").append(AdminSql.literal(column));
		}
		List<String> sqls = new ArrayList<String>();
		if (userConditions != null) {
			for (Map.Entry<String, AuditCondition[]> entry : userConditions.entrySet()) {
				// A user missing from the loaded map is diffed against nothing, so all of its
				// edited outcomes become AUDIT calls.
				AuditCondition[] origin = originUserConditions == null ? null : originUserConditions.get(entry.getKey());
				appendChanges(sqls, "SP_AUDIT_OBJECT", "SP_NOAUDIT_OBJECT", AdminSql.literal(entry.getKey()), target.toString(),
						entry.getValue(), origin);
			}
		}
		// The all-users options are diffed last, with NULL as the user argument.
		appendChanges(sqls, "SP_AUDIT_OBJECT", "SP_NOAUDIT_OBJECT", "NULL", target.toString(), conditions, originConditions);
		return sqls;
	}

	/**
	 * For a user (null for all users, with the per-user options in the maps) the options as
	 * edited and as loaded.
	 */
	@Override
	public void stmtAuditSetting(User user, HashMap<String, AuditCondition[]> userConditions,
			HashMap<String, AuditCondition[]> originUserConditions, AuditCondition[] conditions, AuditCondition[] originConditions) {
		List<String> sqls = buildStmtAuditSetting(user, userConditions, originUserConditions, conditions, originConditions);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	@Override
	public List<String> buildStmtAuditSetting(User user, HashMap<String, AuditCondition[]> userConditions,
			HashMap<String, AuditCondition[]> originUserConditions, AuditCondition[] conditions, AuditCondition[] originConditions) {
		List<String> sqls = new ArrayList<String>();
		// For a single user only that user's edited and loaded arrays are diffed; the two maps are
		// not read.
		if (user != null) {
			appendChanges(sqls, "SP_AUDIT_STMT", "SP_NOAUDIT_STMT", AdminSql.literal(user.getName()), null, conditions,
					originConditions);
			return sqls;
		}
		if (userConditions != null) {
			for (Map.Entry<String, AuditCondition[]> entry : userConditions.entrySet()) {
				AuditCondition[] origin = originUserConditions == null ? null : originUserConditions.get(entry.getKey());
				appendChanges(sqls, "SP_AUDIT_STMT", "SP_NOAUDIT_STMT", AdminSql.literal(entry.getKey()), null, entry.getValue(),
						origin);
			}
		}
		appendChanges(sqls, "SP_AUDIT_STMT", "SP_NOAUDIT_STMT", "NULL", null, conditions, originConditions);
		return sqls;
	}

	/**
	 * For each option whose outcomes changed: the old outcomes are no longer audited, the new ones
	 * are. call AUDIT('option', user[, target], 'ALL'|'SUCCESSFUL'|'FAIL').
	 */
	static void appendChanges(List<String> sqls, String audit, String noAudit, String user, String target,
			AuditCondition[] conditions, AuditCondition[] originConditions) {
		// A null edited array yields no calls at all, loaded options included.
		if (conditions == null) {
			return;
		}
		for (AuditCondition cond : conditions) {
			AuditCondition origin = findCondition(originConditions, cond.getName());
			// Index 0 is ALL, 1 SUCCESSFUL and 2 FAIL, matching the whenever names below. An
			// option absent from the loaded array counts as all false.
			boolean[] now = { cond.isAll(), cond.isSucc(), cond.isFail() };
			boolean[] before = origin == null ? new boolean[3] : new boolean[] { origin.isAll(), origin.isSucc(), origin.isFail() };
			if (Arrays.equals(now, before)) {
				continue;
			}
			String[] whenever = { "ALL", "SUCCESSFUL", "FAIL" };
			for (int i = 0; i < 3; i++) {
				// NOAUDIT calls come before AUDIT calls for each option. Loaded SUCCESSFUL edited
				// to ALL gives NOAUDIT(..., 'SUCCESSFUL') and then AUDIT(..., 'ALL').
				if (before[i] && !now[i]) {
					sqls.add(auditCall(noAudit, cond.getName(), user, target, whenever[i]));
				}
			}
			for (int i = 0; i < 3; i++) {
				if (now[i] && !before[i]) {
					sqls.add(auditCall(audit, cond.getName(), user, target, whenever[i]));
				}
			}
		}
		// Loaded options missing from the edited array lose every outcome they had.
		if (originConditions != null) {
			String[] whenever = { "ALL", "SUCCESSFUL", "FAIL" };
			for (AuditCondition origin : originConditions) {
				if (findCondition(conditions, origin.getName()) == null) {
					boolean[] before = { origin.isAll(), origin.isSucc(), origin.isFail() };
					for (int i = 0; i < 3; i++) {
						if (before[i]) {
							sqls.add(auditCall(noAudit, origin.getName(), user, target, whenever[i]));
						}
					}
				}
			}
		}
	}

	private static String auditCall(String routine, String option, String user, String target, String whenever) {
		// The user argument comes in already as a literal or NULL; only option and whenever are
		// quoted here.
		StringBuilder sql = new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(option)).append(", ").append(user);
		if (target != null) {
			sql.append(", ").append(target);
		}
		return sql.append(", ").append(AdminSql.literal(whenever)).append(");").toString();
	}

	private static AuditCondition findCondition(AuditCondition[] conditions, String name) {
		if (conditions != null) {
			for (AuditCondition cond : conditions) {
				// The first condition with an equal name wins.
				if (StringUtil.equals(cond.getName(), name)) {
					return cond;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- records

	@Override
	public long getAuditRecordsCount(String userId, String objectId, AuditRecordQueryCondition condition) {
		List<Object> params = new ArrayList<Object>();
		String where = buildRecordWhere(userId, objectId, condition, params);
		// A null count is reported as 0.
		Long count = select("select count(*) from SYSAUDITOR.V$AUDITRECORDS" + where, params, AdminSql.firstLong());
		return count == null ? 0L : count;
	}

	/**
	 * Page pageNum (from 1) of count records (all for count &lt;= 0), newest first.
	 */
	@Override
	public List<AuditRecord> getAuditRecords(String userId, String objectId, int count, long pageNum,
			AuditRecordQueryCondition condition) {
		List<Object> params = new ArrayList<Object>();
		String sql = buildRecordQuery(userId, objectId, count, pageNum, condition, params);
		return select(sql, params, new ResultSetProcessor<List<AuditRecord>>() {
			@Override
			public List<AuditRecord> process(ResultSet rs) throws SQLException {
				List<AuditRecord> list = new ArrayList<AuditRecord>();
				while (rs.next()) {
					AuditRecord record = new AuditRecord();
					record.setUserId(rs.getString(1));
					record.setUserName(StringUtil.trimToEmpty(rs.getString(2)));
					record.setSchId(rs.getString(3));
					record.setSchName(StringUtil.trimToEmpty(rs.getString(4)));
					record.setObjId(rs.getString(5));
					record.setObjName(StringUtil.trimToEmpty(rs.getString(6)));
					record.setOperation(StringUtil.trimToEmpty(rs.getString(7)));
					record.setSuccFlag(StringUtil.trimToEmpty(rs.getString(8)));
					record.setSql(StringUtil.trimToEmpty(rs.getString(9)));
					record.setDesc(StringUtil.trimToEmpty(rs.getString(10)));
					record.setIp(StringUtil.trimToEmpty(rs.getString(11)));
					record.setDateTime(StringUtil.trimToEmpty(rs.getString(12)));
					list.add(record);
				}
				return list;
			}
		});
	}

	/**
	 * The query text with the condition's values written in, to show the user.
	 */
	@Override
	public String buildGetAuditRecordsDDL(String userId, String objectId, int count, long pageNum,
			AuditRecordQueryCondition condition) {
		return buildRecordQuery(userId, objectId, count, pageNum, condition, null);
	}

	/**
	 * With params the values become '?' parameters added to it, without them quoted literals.
	 */
	static String buildRecordQuery(String userId, String objectId, int count, long pageNum, AuditRecordQueryCondition condition,
			List<Object> params) {
		// The paging prefix from AdminSql.selectPage opens the select; the column list and the
		// shared WHERE follow it.
		StringBuilder sql = new StringBuilder(AdminSql.selectPage(count, pageNum));
		sql.append(" USERID, USERNAME, SCHID, SCHNAME, OBJID, OBJNAME, OPERATION, SUCC_FLAG, SQL_TEXT, DESCRIPTION, IP_ADDR, OPTIME from SYSAUDITOR.V$AUDITRECORDS");
		sql.append(buildRecordWhere(userId, objectId, condition, params));
		sql.append(" order by OPTIME desc");
		return sql.toString();
	}

	private static String buildRecordWhere(String userId, String objectId, AuditRecordQueryCondition condition, List<Object> params) {
		// The always-true start lets each condition append with " and ".
		StringBuilder where = new StringBuilder(" where 1 = 1");
		// Values go through value(), so with a parameter list the '?' markers and the parameters
		// are added in the same order.
		if (StringUtil.isNotEmpty(userId)) {
			where.append(" and USERID = ").append(value(Long.valueOf(userId.trim()), params));
		}
		if (StringUtil.isNotEmpty(objectId)) {
			where.append(" and OBJID = ").append(value(Long.valueOf(objectId.trim()), params));
		}
		if (condition != null) {
			appendIn(where, "USERNAME", condition.getUserNames(), params);
			appendIn(where, "IP_ADDR", condition.getIpList(), params);
			// Date ranges are joined with "or" inside parentheses so they do not bind with the
			// other "and" conditions. Two ranges give " and (OPTIME between ? and ? or OPTIME
			// between ? and ?)", reading range[0] and range[1] of each.
			if (condition.getDtList() != null && !condition.getDtList().isEmpty()) {
				where.append(" and (");
				for (int i = 0; i < condition.getDtList().size(); i++) {
					String[] range = condition.getDtList().get(i);
					where.append(i == 0 ? "" : " or ").append("OPTIME between ").append(value(range[0], params)).append(" and ")
							.append(value(range[1], params));
				}
				where.append(")");
			}
			if (StringUtil.isNotEmpty(condition.getResult())) {
				where.append(" and SUCC_FLAG = ").append(value(condition.getResult(), params));
			}
		}
		return where.toString();
	}

	private static void appendIn(StringBuilder where, String column, List<String> values, List<Object> params) {
		// A null or empty list adds no condition rather than an empty "in ()".
		if (values == null || values.isEmpty()) {
			return;
		}
		where.append(" and ").append(column).append(" in (");
		for (int i = 0; i < values.size(); i++) {
			where.append(i == 0 ? "" : ", ").append(value(values.get(i), params));
		}
		where.append(")");
	}

	/**
	 * With a parameter list the value is bound and "?" returned. Without one, strings become
	 * quoted literals and others use String.valueOf, so Long 42 becomes 42.
	 */
	private static String value(Object value, List<Object> params) {
		if (params != null) {
			params.add(value);
			return "?";
		}
		return value instanceof String ? AdminSql.literal((String) value) : String.valueOf(value);
	}

	// ---------------------------------------------------------------- options

	/**
	 * Code to name of the audit options of a level (1 statement, 2 object) and subtype (statement:
	 * 0 DDL, 1 DML, 2 mandatory access control, 3 other; object: 0 table, 1 view, 2 routine, 3
	 * trigger, 4 column), in code order.
	 */
	@Override
	public HashMap<Integer, String> getAuditTypeMap(int level, int subtype) {
		return selectCodeMap("select CODE, NAME from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and SUBTYPE$ = ? order by CODE", level,
				subtype);
	}

	/**
	 * Code to operation name of the options an audit rule can watch, by level and subtype.
	 */
	@Override
	public HashMap<Integer, String> getAuditOperationMap(int level, int subtype) {
		return selectCodeMap(
				"select CODE, OPERATION from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and SUBTYPE$ = ? and OPERATION is not null order by CODE",
				level, subtype);
	}

	private HashMap<Integer, String> selectCodeMap(String sql, int level, int subtype) {
		return select(sql, new Object[] { level, subtype }, new ResultSetProcessor<HashMap<Integer, String>>() {
			@Override
			public HashMap<Integer, String> process(ResultSet rs) throws SQLException {
				// Declared as HashMap but built as LinkedHashMap, so callers iterate in code
				// order.
				HashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
				while (rs.next()) {
					map.put(rs.getInt(1), rs.getString(2));
				}
				return map;
			}
		});
	}

	/**
	 * The subtype of the option with code optType at the level; null when there is none.
	 */
	@Override
	public Integer getStmtAuditOperationSubType(int level, int optType) {
		return select("select SUBTYPE$ from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and CODE = ?", new Object[] { level, optType },
				new ResultSetProcessor<Integer>() {
					@Override
					public Integer process(ResultSet rs) throws SQLException {
						// No matching option gives null.
						return rs.next() ? rs.getInt(1) : null;
					}
				});
	}

	// ---------------------------------------------------------------- rules

	private static final String RULE_COLUMNS = "ID, NAME, OPTYPE, USERID, SCHID, OBJID, COLID, WHENEVER, ALLOW_IP, ALLOW_DT, INTERVAL_TIME, TIMES";

	/**
	 * Sortable rule columns, picked by the 1-based column index of OrderByObject.
	 */
	private static final String[] RULE_ORDER_COLUMNS = { "NAME", "OPTYPE", "WHENEVER", "INTERVAL_TIME", "TIMES" };

	@Override
	public List<AuditRule> getAuditRules() {
		return select("select " + RULE_COLUMNS + " from SYSAUDITOR.SYSAUDITRULES order by NAME", new RuleProcessor());
	}

	@Override
	public List<AuditRule> getAuditRules(String name, boolean enableUserView, boolean isAdministratorRole, long start, long count,
			OrderByObject orderBy) {
		// With a positive count the select starts with "top start, count", with a negative start
		// clamped to 0. Start 20 and count 10 give "select top 20, 10". A count of 0 or less reads
		// every rule.
		StringBuilder sql = new StringBuilder(count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select");
		sql.append(" ").append(RULE_COLUMNS).append(" from SYSAUDITOR.SYSAUDITRULES where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(name)) {
			sql.append(" and NAME like ?");
			// The name matches anywhere inside the rule name.
			params.add("%" + name + "%");
		}
		sql.append(" order by ");
		// NAME is the fallback when there is no order, the type is no-order, or the index is
		// outside 1 to 5. Index 2 descending gives "OPTYPE desc".
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > RULE_ORDER_COLUMNS.length) {
			sql.append("NAME");
		} else {
			sql.append(RULE_ORDER_COLUMNS[orderBy.getColIndex() - 1])
					.append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
		}
		return select(sql.toString(), params, new RuleProcessor());
	}

	/**
	 * Reads columns by position, in the order RULE_COLUMNS lists them.
	 */
	private static class RuleProcessor extends ResultSetProcessor<List<AuditRule>> {
		@Override
		public List<AuditRule> process(ResultSet rs) throws SQLException {
			List<AuditRule> rules = new ArrayList<AuditRule>();
			while (rs.next()) {
				AuditRule rule = new AuditRule();
				rule.setId(rs.getString(1));
				rule.setName(rs.getString(2));
				rule.setOptType(rs.getInt(3));
				rule.setUserId(rs.getString(4));
				rule.setSchemaId(rs.getString(5));
				rule.setObjId(rs.getString(6));
				rule.setColId(rs.getString(7));
				rule.setWhenever(StringUtil.trimToEmpty(rs.getString(8)));
				// ALLOW_IP and ALLOW_DT are comma lists parsed into limits; an empty column gives
				// an empty list.
				rule.setAllowIpList(parseLimits(rs.getString(9), false));
				rule.setAllowDtList(parseLimits(rs.getString(10), true));
				rule.setInterval(StringUtil.trimToEmpty(rs.getString(11)));
				rule.setTimes(StringUtil.trimToEmpty(rs.getString(12)));
				rules.add(rule);
			}
			return rules;
		}
	}

	/**
	 * "ip1,ip2" or "start1~end1,start2~end2" into connection limits; a leading '!' marks a
	 * not-allowed entry.
	 */
	static List<ConnectionLimit> parseLimits(String text, boolean dateTime) {
		List<ConnectionLimit> list = new ArrayList<ConnectionLimit>();
		// Null or blank text gives an empty list.
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(text))) {
			return list;
		}
		// Blank entries, as from "a,,b", are skipped.
		for (String item : text.split(",")) {
			String entry = item.trim();
			if (entry.isEmpty()) {
				continue;
			}
			ConnectionLimit limit = new ConnectionLimit();
			boolean allow = !entry.startsWith("!");
			limit.setAllow(allow);
			limit.setLimitType(allow ? ConnectionLimit.LIMIT_TYPE_ALLOW : ConnectionLimit.LIMIT_TYPE_NOT_ALLOW);
			entry = allow ? entry : entry.substring(1);
			if (dateTime) {
				// Only the first '~' splits, and a missing end becomes "". "!08:00~12:00" gives a
				// not-allowed limit from 08:00 to 12:00.
				String[] range = entry.split("~", 2);
				limit.setDt_start(range[0].trim());
				limit.setDt_end(range.length > 1 ? range[1].trim() : "");
			} else {
				limit.setIp(entry);
			}
			list.add(limit);
		}
		return list;
	}

	/**
	 * Inverse of parseLimits: each limit becomes an entry, not-allowed ones prefixed with '!',
	 * joined by commas; null or empty gives "".
	 */
	static String formatLimits(List<ConnectionLimit> limits, boolean dateTime) {
		StringBuilder text = new StringBuilder();
		if (limits != null) {
			for (ConnectionLimit limit : limits) {
				if (text.length() > 0) {
					text.append(",");
				}
				if (!limit.isAllow()) {
					text.append("!");
				}
				text.append(dateTime ? limit.getDt_start() + "~" + limit.getDt_end() : limit.getIp());
			}
		}
		return text.toString();
	}

	@Override
	public void createAuditRule(AuditRule auditRule, String userName, String schemaName, String objectName, String columnName) {
		update(buildAuditRuleCreateDDL(auditRule, userName, schemaName, objectName, columnName));
	}

	/**
	 * The dialog passes the user, schema, object and column names the rule watches (null for any).
	 */
	@Override
	public String buildAuditRuleCreateDDL(AuditRule auditRule, String userName, String schemaName, String objectName,
			String columnName) {
		return buildRuleCall("SP_CREATE_AUDIT_RULE", auditRule, userName, schemaName, objectName, columnName);
	}

	/** A rule of all users (user id -1, for which the dialog passes its "all users" label) names no user. */
	private String buildRuleCall(String routine, AuditRule rule, String userName, String schemaName, String objectName,
			String columnName) {
		// A rule with no operation type sends an empty operation name without a lookup.
		String operation = rule.getOptType() == null ? "" : operationName(rule);
		// Argument order: name, operation, user, schema, object, column, whenever, IP limits, time
		// limits, interval, times. A user id of -1 sends NULL for the user, an empty whenever
		// sends 'ALL', and an empty interval or times sends 0.
		return new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(rule.getName())).append(", ")
				.append(AdminSql.literal(operation)).append(", ")
				.append(AdminSql.literalOrNull("-1".equals(rule.getUserId()) ? null : userName)).append(", ")
				.append(AdminSql.literalOrNull(schemaName)).append(", ")
				.append(AdminSql.literalOrNull(objectName)).append(", ")
				.append(AdminSql.literalOrNull(columnName)).append(", ")
				.append(AdminSql.literal(StringUtil.isEmpty(rule.getWhenever()) ? "ALL" : rule.getWhenever())).append(", ")
				.append(AdminSql.literalOrNull(formatLimits(rule.getAllowIpList(), false))).append(", ")
				.append(AdminSql.literalOrNull(formatLimits(rule.getAllowDtList(), true))).append(", ")
				.append(StringUtil.isEmpty(rule.getInterval()) ? "0" : AdminSql.number(rule.getInterval())).append(", ")
				.append(StringUtil.isEmpty(rule.getTimes()) ? "0" : AdminSql.number(rule.getTimes())).append(");").toString();
	}

	/**
	 * The name of the rule's operation: an object operation when the rule names an object (an
	 * object id other than the dialog's -1), otherwise a statement operation.
	 */
	private String operationName(AuditRule rule) {
		// Level 2 (object) when an object id other than -1 is set, otherwise level 1 (statement).
		int level = StringUtil.isNotEmpty(rule.getObjId()) && !"-1".equals(rule.getObjId()) ? 2 : 1;
		return select("select OPERATION from SYSAUDITOR.V$AUDIT_OPTIONS where LEVEL$ = ? and CODE = ?",
				new Object[] { level, rule.getOptType() }, new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						// No matching option gives an empty name.
						return rs.next() ? rs.getString(1) : "";
					}
				});
	}

	/**
	 * The dialog passes the edited rule first, then the loaded one.
	 */
	@Override
	public void modifyAuditRule(AuditRule auditRule, AuditRule originRule, String userName, String schemaName, String objectName,
			String columnName) {
		update(buildAuditRuleModifyDDL(auditRule, originRule, userName, schemaName, objectName, columnName));
	}

	@Override
	public String buildAuditRuleModifyDDL(AuditRule auditRule, AuditRule originRule, String userName, String schemaName,
			String objectName, String columnName) {
		// Takes the same arguments as the create call, built from the edited rule.
		return buildRuleCall("SP_ALTER_AUDIT_RULE", auditRule, userName, schemaName, objectName, columnName);
	}

	@Override
	public void dropAuditRule(AuditRule auditRule) {
		update(buildAuditRuleDropDDL(auditRule));
	}

	@Override
	public String buildAuditRuleDropDDL(AuditRule auditRule) {
		return "call SP_DROP_AUDIT_RULE(" + AdminSql.literal(auditRule.getName()) + ");";
	}

	/**
	 * The name of the catalog object with that id (user, schema, table…).
	 */
	@Override
	public String getNameByID(String objectId) {
		// An empty id returns null without a query; a non-numeric one makes Long.valueOf throw.
		if (StringUtil.isEmpty(objectId)) {
			return null;
		}
		return select("select NAME from SYSOBJECTS where ID = ?", new Object[] { Long.valueOf(objectId.trim()) }, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}

	/**
	 * The name of the column with that id in the table with that id.
	 */
	@Override
	public String getNameByID(String tableId, String columnId) {
		if (StringUtil.isEmpty(tableId) || StringUtil.isEmpty(columnId)) {
			return null;
		}
		return select("select NAME from SYSCOLUMNS where ID = ? and COLID = ?",
				new Object[] { Long.valueOf(tableId.trim()), Long.valueOf(columnId.trim()) }, new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getString(1) : null;
					}
				});
	}

	@Override
	public int getMagicNum() {
		return selectInt("select MAGIC from V$DATABASE");
	}

	@Override
	public int getUnicodeFlag() {
		return selectInt("select CHARSET from V$DATABASE");
	}

	/**
	 * Both no row and a null result give 0.
	 */
	private int selectInt(String sql) {
		Integer value = select(sql, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
		return value == null ? 0 : value;
	}

	// ---------------------------------------------------------------- SQL sequences

	@Override
	public List<AuditSqlSequence> getAuditSqlSequences() {
		// Sorting by NAME, then NO, keeps each sequence's rows together and its statements in NO
		// order. The map gathers them into one sequence per name, in name order.
		return select("select NAME, SQL_TEXT from SYSAUDITOR.SYSAUDITSQLSEQ order by NAME, NO", new ResultSetProcessor<List<AuditSqlSequence>>() {
			@Override
			public List<AuditSqlSequence> process(ResultSet rs) throws SQLException {
				Map<String, AuditSqlSequence> seqs = new LinkedHashMap<String, AuditSqlSequence>();
				while (rs.next()) {
					String name = rs.getString(1);
					AuditSqlSequence seq = seqs.get(name);
					if (seq == null) {
						seq = new AuditSqlSequence();
						seq.setName(name);
						seq.setSqls(new ArrayList<String>());
						seqs.put(name, seq);
					}
					seq.getSqls().add(rs.getString(2));
				}
				return new ArrayList<AuditSqlSequence>(seqs.values());
			}
		});
	}

	@Override
	public List<String> buildAuditSqlSequenceCreateDDL(AuditSqlSequence auditSqlSequence) {
		// A START call, one ADD call per statement in list order, then an END call, all naming the
		// same sequence.
		List<String> sqls = new ArrayList<String>();
		String name = AdminSql.literal(auditSqlSequence.getName());
		sqls.add("call SP_AUDIT_SQLSEQ_START(" + name + ");");
		if (auditSqlSequence.getSqls() != null) {
			for (String sql : auditSqlSequence.getSqls()) {
				sqls.add("call SP_AUDIT_SQLSEQ_ADD(" + name + ", " + AdminSql.literal(sql) + ");");
			}
		}
		sqls.add("call SP_AUDIT_SQLSEQ_END(" + name + ");");
		return sqls;
	}

	/**
	 * sqlStmts holds the sequence's statements, each ending with ';' at the end of a line (the last
	 * one may omit it).
	 */
	@Override
	public List<String> buildAuditSqlSequenceCreateDDL(AuditSqlSequence auditSqlSequence, String sqlStmts) {
		List<String> statements = new ArrayList<String>();
		// Splits only at ';' followed by optional spaces or tabs and then a line break or the end.
		// "select 1;\nselect 2" gives two statements, but "a; b" on one line stays one. Blank
		// pieces are dropped.
		for (String part : StringUtil.trimToEmpty(sqlStmts).split(";[ \\t]*(\\r?\\n|$)")) {
			String sql = part.trim();
			if (!sql.isEmpty()) {
				statements.add(sql);
			}
		}
		// The sequence's statement list is replaced by the parsed one before the calls are built.
		auditSqlSequence.setSqls(statements);
		return buildAuditSqlSequenceCreateDDL(auditSqlSequence);
	}

	@Override
	public void createAuditSqlSequence(AuditSqlSequence auditSqlSequence, String sqlStmts) {
		// Runs the START, ADD and END calls as one batch through executes.
		executes(buildAuditSqlSequenceCreateDDL(auditSqlSequence, sqlStmts));
	}

	@Override
	public void dropAuditSqlSequence(AuditSqlSequence auditSqlSequence) {
		update(buildAuditSqlSequenceDropDDL(auditSqlSequence));
	}

	@Override
	public String buildAuditSqlSequenceDropDDL(AuditSqlSequence auditSqlSequence) {
		return "call SP_AUDIT_SQLSEQ_DEL(" + AdminSql.literal(auditSqlSequence.getName()) + ");";
	}
}
