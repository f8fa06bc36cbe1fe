/*
 * Reads the monitoring data the dashboard shows and runs its session and parameter actions.
 * getStat fills one Stat from two queries: the named V$SYSSTAT counters, matched back to fields by
 * their position in STAT_NAMES, and one V$SYSTEMINFO row. Session list and session detail share
 * one column list and one filler, so the first seven columns map the same way in both. Parameter
 * changes go through stored procedures and then reread V$DM_INI, so the caller sees the value the
 * server now holds.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.model.dashboard.Conf;
import com.norrolix.manager.model.dashboard.Info;
import com.norrolix.manager.model.dashboard.Sess;
import com.norrolix.manager.model.dashboard.SessInfo;
import com.norrolix.manager.model.dashboard.Stat;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Monitoring for the dashboard: the server statistics (V$SYSSTAT, V$SYSTEMINFO), the instance
 * (V$INSTANCE), the sessions (V$SESSIONS) and the configuration parameters (V$DM_INI).
 * @see com.norrolix.manager.dao.IDashboardDao
 */
@Service
public class DashboardDao extends ToolJdbcDao implements IDashboardDao {

	/** The V$SYSSTAT counters the dashboard charts, in the order of Stat's setters below. */
	static final String[] STAT_NAMES = { "sessions", "active sessions", "transaction total count", "commit count",
			"rollback count", "insert count", "delete count", "update count", "select count", "physical read count",
			"physical write count", "bytes received from client", "bytes sent to client" };

	@Override
	public Stat getStat() {
		final Stat stat = new Stat();
		StringBuilder sql = new StringBuilder("select NAME, STAT_VAL from V$SYSSTAT where NAME in (");
		// Adds one placeholder per STAT_NAMES entry; the 13 names give "in (?, ?, ... ?)" with 13
		// markers, bound in the same order.
		for (int i = 0; i < STAT_NAMES.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")");
		// The cast passes the array as the varargs array itself, so each name becomes its own
		// parameter.
		select(sql.toString(), Arrays.<Object>asList((Object[]) STAT_NAMES), new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				// Counters missing from V$SYSSTAT leave their Stat field at its initial value.
				while (rs.next()) {
					setStatValue(stat, rs.getString(1), rs.getLong(2));
				}
				return Boolean.TRUE;
			}
		});
		// Only the first row is read; with no row, the five fields stay unset.
		select("select SESSID(), CPU_DB_USE_RATE, CPU_TOTAL_USE_RATE, MEM_DB_USE_RATE, MEM_IDLE_RATE from V$SYSTEMINFO",
				new ResultSetProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws SQLException {
						if (rs.next()) {
							stat.setDbSessionId(rs.getLong(1));
							stat.setCpuDbUseRate(rs.getInt(2));
							stat.setCpuTotalUseRate(rs.getInt(3));
							stat.setMemDbUseRate(rs.getInt(4));
							stat.setMemIdleRate(rs.getInt(5));
						}
						return Boolean.TRUE;
					}
				});
		return stat;
	}

	/**
	 * Puts one V$SYSSTAT counter into its Stat field; other names are ignored.
	 */
	static void setStatValue(Stat stat, String name, long value) {
		// Names are trimmed and lower-cased before the lookup, so "Commit Count " maps to index 3
		// and setTrxCommit. Any unlisted name gives -1 and falls to the default branch.
		int index = Arrays.asList(STAT_NAMES).indexOf(StringUtil.trimToEmpty(name).toLowerCase());
		switch (index) {
		case 0:
			stat.setSessTotal(value);
			break;
		case 1:
			stat.setSessActive(value);
			break;
		case 2:
			stat.setTrxTotal(value);
			break;
		case 3:
			stat.setTrxCommit(value);
			break;
		case 4:
			stat.setTrxRollback(value);
			break;
		case 5:
			stat.setSqlIns(value);
			break;
		case 6:
			stat.setSqlDel(value);
			break;
		case 7:
			stat.setSqlUpd(value);
			break;
		case 8:
			stat.setSqlSel(value);
			break;
		case 9:
			stat.setFi(value);
			break;
		case 10:
			stat.setFo(value);
			break;
		case 11:
			stat.setNi(value);
			break;
		case 12:
			stat.setNo(value);
			break;
		default:
			break;
		}
	}

	/**
	 * One name/value pair per column of V$INSTANCE.
	 */
	@Override
	public List<Info> getInfos() {
		return select("select * from V$INSTANCE", new ResultSetProcessor<List<Info>>() {
			@Override
			public List<Info> process(ResultSet rs) throws SQLException {
				List<Info> infos = new ArrayList<Info>();
				// Only the first V$INSTANCE row is turned into pairs, named by column label, so 20
				// columns give 20 Info entries; an empty result gives an empty list.
				if (rs.next()) {
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Info info = new Info();
						info.setName(meta.getColumnLabel(i));
						info.setValue(StringUtil.trimToEmpty(rs.getString(i)));
						infos.add(info);
					}
				}
				return infos;
			}
		});
	}

	/**
	 * Shared by getSesss and getSessInfo. fillSess reads columns 1 to 7 by position, so the order
	 * here must match it, and getSessInfo's extra columns start at 8.
	 */
	private static final String SESS_COLUMNS = "SESS_ID, STATE, USER_NAME, CREATE_TIME, CLNT_IP, CLNT_TYPE, AUTO_CMT";

	@Override
	public List<Sess> getSesss() {
		return select("select " + SESS_COLUMNS + " from V$SESSIONS order by SESS_ID", new ResultSetProcessor<List<Sess>>() {
			@Override
			public List<Sess> process(ResultSet rs) throws SQLException {
				List<Sess> list = new ArrayList<Sess>();
				while (rs.next()) {
					Sess sess = new Sess();
					fillSess(sess, rs);
					list.add(sess);
				}
				return list;
			}
		});
	}

	private static void fillSess(Sess sess, ResultSet rs) throws SQLException {
		sess.setId(rs.getLong(1));
		sess.setState(StringUtil.trimToEmpty(rs.getString(2)));
		sess.setUserName(StringUtil.trimToEmpty(rs.getString(3)));
		sess.setCreateTime(StringUtil.trimToEmpty(rs.getString(4)));
		sess.setClientIp(StringUtil.trimToEmpty(rs.getString(5)));
		sess.setClientType(StringUtil.trimToEmpty(rs.getString(6)));
		// Only a Y, in either case, turns auto-commit on.
		sess.setAutoCommit(StringUtil.equalsIgnoreCase("Y", rs.getString(7)));
	}

	/**
	 * The session with its current statement; null when it has ended.
	 */
	@Override
	public SessInfo getSessInfo(long sessionId) {
		String sql = "select " + SESS_COLUMNS + ", SQL_TEXT, LAST_RECV_TIME, LAST_SEND_TIME from V$SESSIONS where SESS_ID = ?";
		return select(sql, new Object[] { sessionId }, new ResultSetProcessor<SessInfo>() {
			@Override
			public SessInfo process(ResultSet rs) throws SQLException {
				// A session id with no row returns null instead of an empty SessInfo.
				if (!rs.next()) {
					return null;
				}
				SessInfo info = new SessInfo();
				fillSess(info, rs);
				info.setSqlText(StringUtil.trimToEmpty(rs.getString(8)));
				info.setLastRecieveTime(StringUtil.trimToEmpty(rs.getString(9)));
				info.setLastSendTime(StringUtil.trimToEmpty(rs.getString(10)));
				return info;
			}
		});
	}

	@Override
	public List<Conf> getConfs() {
		return select("select PARA_NAME, PARA_TYPE, PARA_VALUE, DESCRIPTION from V$DM_INI order by PARA_NAME", new ResultSetProcessor<List<Conf>>() {
			@Override
			public List<Conf> process(ResultSet rs) throws SQLException {
				List<Conf> list = new ArrayList<Conf>();
				while (rs.next()) {
					Conf conf = new Conf();
					conf.setName(rs.getString(1));
					conf.setType(StringUtil.trimToEmpty(rs.getString(2)));
					conf.setValue(StringUtil.trimToEmpty(rs.getString(3)));
					conf.setDescription(StringUtil.trimToEmpty(rs.getString(4)));
					list.add(conf);
				}
				return list;
			}
		});
	}

	@Override
	public void closeSess(long sessionId) {
		update("call SP_CLOSE_SESSION(?)", Arrays.<Object>asList(sessionId));
	}

	@Override
	public void cancleSessOperation(long sessionId) {
		update("call SP_CANCEL_SESSION_OPERATION(?)", Arrays.<Object>asList(sessionId));
	}

	/**
	 * Sets the parameter (name, as the dialog passes it) in memory and in the ini file (a static
	 * one, of type IN FILE, in the ini file only, as the server allows), a number through
	 * SP_SET_PARA_VALUE and any other text through SP_SET_PARA_STRING_VALUE, and returns the value
	 * the server now reports.
	 */
	@Override
	public String setConf(String name, String valueText) {
		String value = StringUtil.trimToEmpty(valueText);
		// Scope 2 is used for IN FILE parameters and 1 for any other type. An unknown name reads
		// as an empty type and so also gets 1.
		Integer scope = "IN FILE".equals(getPara("PARA_TYPE", name)) ? 2 : 1;
		// Values StringUtil.isLong accepts are sent to the numeric routine as a Long; any other
		// value is sent as trimmed text.
		if (StringUtil.isLong(value)) {
			update("call SP_SET_PARA_VALUE(?, ?, ?)", Arrays.<Object>asList(scope, name, Long.valueOf(value)));
		} else {
			update("call SP_SET_PARA_STRING_VALUE(?, ?, ?)", Arrays.<Object>asList(scope, name, value));
		}
		// Rereads the value after the call; an unknown name yields an empty string.
		return getPara("PARA_VALUE", name);
	}

	/**
	 * column is concatenated into the SQL, and the only values passed are the fixed names
	 * PARA_TYPE and PARA_VALUE; name is bound. Returns the trimmed first value, or an empty string
	 * when no row matches.
	 */
	private String getPara(String column, String name) {
		return select("select " + column + " from V$DM_INI where PARA_NAME = ?", new Object[] { name }, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		});
	}
}
