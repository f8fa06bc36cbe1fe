/*
 * Stands in for the database server's Data Watch (standby service) routines: SP_INIT_DW_SYS(flag), which creates (1)
 * or removes (0) the Data Watch system (schema SYSDW: groups, their instances, history), and the SP_DW_* routines
 * that create, change and drop groups, add and drop instances, apply a group's configuration, start it up, shut it
 * down, stop it, switch its primary and standby over, clear the history and set the observer id. Each keeps its
 * effect in the SYSDW tables (and the observer id as the parameter DW_OGUID of V$DM_INI); the control actions change
 * the recorded state and write a history row; nothing is sent to another machine. Only the tables and columns the
 * program reads are made. The stand-in catalog (standin/catalog.sql) declares these as H2 aliases of the static methods.
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.count;
import static com.norrolix.standin.CatalogFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DataWatchSystem {

	/** Schema of the Data Watch system. */
	public static final String DATA_WATCH_SCHEMA = "SYSDW";

	private static final String[] DATA_WATCH_TABLES = {
			"GROUPS(NAME VARCHAR(128) PRIMARY KEY, DESCRIBE VARCHAR(1000), NASFO_ITV INT, ASFO_ITV INT, CFG_APPLIED INT, STATUS INT)",
			"INSTANCES(GROUP_NAME VARCHAR(128) NOT NULL, INST_NAME VARCHAR(128) PRIMARY KEY, SYS_MODE VARCHAR(16), ARCH_TYPE VARCHAR(16), "
					+ "ARCH_TIMER VARCHAR(128), STATUS VARCHAR(32), FLSN BIGINT, CLSN BIGINT, SLSN BIGINT)",
			"HISTORIES(GROUP_NAME VARCHAR(128), TIME TIMESTAMP, INFO VARCHAR(1000))" };

	private DataWatchSystem() {
	}

	/**
	 * SP_INIT_DW_SYS(flag): with 1 creates the Data Watch system (schema SYSDW and its tables, owned by the
	 * administrator), keeping what is already there; with 0 removes it with all its groups, instances and history.
	 */
	public static void initDataWatchSystem(Connection connection, int init) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			if (init == 0) {
				statement.execute("drop schema if exists " + DATA_WATCH_SCHEMA + " cascade");
				return;
			}
			statement.execute("create schema if not exists " + DATA_WATCH_SCHEMA + " authorization " + StandInDriver.ADMIN_USER);
			for (String table : DATA_WATCH_TABLES) {
				statement.execute("create table if not exists " + DATA_WATCH_SCHEMA + "." + table);
			}
		}
	}

	/** SP_DW_CREATE_GROUP(name, desc): a group not yet applied and stopped, with the default intervals. */
	public static void createGroup(Connection connection, String name, String desc) throws SQLException {
		update(connection, "insert into SYSDW.GROUPS values(?, ?, 0, 0, 0, 0)", name, desc);
		history(connection, name, "Group created");
	}

	/** SP_DW_SET_GROUP_ITV(name, nasfo, asfo): the failover intervals; the configuration is to be applied again. */
	public static void setGroupIntervals(Connection connection, String name, int nasfo, int asfo) throws SQLException {
		updateGroup(connection, "update SYSDW.GROUPS set NASFO_ITV = ?, ASFO_ITV = ?, CFG_APPLIED = 0 where NAME = ?", name, nasfo, asfo);
	}

	/** SP_DW_SET_GROUP_DESC(name, desc). */
	public static void setGroupDesc(Connection connection, String name, String desc) throws SQLException {
		updateGroup(connection, "update SYSDW.GROUPS set DESCRIBE = ? where NAME = ?", name, desc);
	}

	/** SP_DW_DROP_GROUP(name): with its instances. */
	public static void dropGroup(Connection connection, String name) throws SQLException {
		update(connection, "delete from SYSDW.INSTANCES where GROUP_NAME = ?", name);
		updateGroup(connection, "delete from SYSDW.GROUPS where NAME = ?", name);
		history(connection, name, "Group dropped");
	}

	/** SP_DW_ADD_INSTANCE(group, instance, mode, archive type, timer): the group's configuration is to be applied again. */
	public static void addInstance(Connection connection, String group, String instance, String mode, String archType, String timer)
			throws SQLException {
		if (count(connection, "select count(*) from SYS.V$DM_MAL_INI where MAL_INST_NAME = ?", instance) == 0) {
			throw new SQLException("Instance " + instance + " is not in the MAL configuration", "42000");
		}
		updateGroup(connection, "update SYSDW.GROUPS set CFG_APPLIED = 0 where NAME = ?", group);
		update(connection, "insert into SYSDW.INSTANCES(GROUP_NAME, INST_NAME, SYS_MODE, ARCH_TYPE, ARCH_TIMER, STATUS) values(?, ?, ?, ?, ?, "
				+ "(select case STATUS when 1 then 'OPEN' else 'MOUNT' end from SYSDW.GROUPS where NAME = ?))", group, instance, mode, archType, timer, group);
		history(connection, group, "Instance " + instance + " added as " + mode);
	}

	/** SP_DW_DROP_INSTANCE(group, instance). */
	public static void dropInstance(Connection connection, String group, String instance) throws SQLException {
		if (update(connection, "delete from SYSDW.INSTANCES where GROUP_NAME = ? and INST_NAME = ?", group, instance) == 0) {
			throw new SQLException("Instance " + instance + " is not in group " + group, "42000");
		}
		update(connection, "update SYSDW.GROUPS set CFG_APPLIED = 0 where NAME = ?", group);
		history(connection, group, "Instance " + instance + " dropped");
	}

	/** SP_DW_APPLY_CONFIG(group). */
	public static void applyConfig(Connection connection, String group) throws SQLException {
		updateGroup(connection, "update SYSDW.GROUPS set CFG_APPLIED = 1 where NAME = ?", group);
		history(connection, group, "Configuration applied");
	}

	/** SP_DW_STARTUP(group): the group is started and its instances open. */
	public static void startup(Connection connection, String group) throws SQLException {
		setStatus(connection, group, 1, "OPEN", "Started up");
	}

	/** SP_DW_SHUTDOWN(group): the group is stopped and its instances shut down. */
	public static void shutdown(Connection connection, String group) throws SQLException {
		setStatus(connection, group, 0, "SHUTDOWN", "Shut down");
	}

	/** SP_DW_STOP(group): the group's watch stops; its instances keep running. */
	public static void stop(Connection connection, String group) throws SQLException {
		setStatus(connection, group, 0, null, "Stopped");
	}

	/** SP_DW_SWITCHOVER(group): the primary becomes a standby (receiving the logs as that standby did) and the standby the primary. */
	public static void switchover(Connection connection, String group) throws SQLException {
		String standby = null;
		try (PreparedStatement select = connection.prepareStatement(
				"select INST_NAME from SYSDW.INSTANCES where GROUP_NAME = ? and SYS_MODE = 'STANDBY' order by INST_NAME")) {
			select.setString(1, group);
			try (ResultSet rs = select.executeQuery()) {
				standby = rs.next() ? rs.getString(1) : null;
			}
		}
		if (standby == null || count(connection, "select count(*) from SYSDW.INSTANCES where GROUP_NAME = ? and SYS_MODE = 'PRIMARY'", group) == 0) {
			throw new SQLException("Group " + group + " has no primary and standby instance to switch", "42000");
		}
		update(connection, "update SYSDW.INSTANCES I set SYS_MODE = case when INST_NAME = ? then 'PRIMARY' when SYS_MODE = 'PRIMARY' then 'STANDBY' "
				+ "else SYS_MODE end, (ARCH_TYPE, ARCH_TIMER) = (select case when I.INST_NAME = S.INST_NAME then null when I.SYS_MODE = 'PRIMARY' "
				+ "then S.ARCH_TYPE else I.ARCH_TYPE end, case when I.INST_NAME = S.INST_NAME then null when I.SYS_MODE = 'PRIMARY' then S.ARCH_TIMER "
				+ "else I.ARCH_TIMER end from SYSDW.INSTANCES S where S.INST_NAME = ?) where GROUP_NAME = ?", standby, standby, group);
		history(connection, group, "Switched over: " + standby + " is the primary");
	}

	/** SP_DW_CLEAR_HISTORY(group): of the group, of all groups for NULL. */
	public static void clearHistory(Connection connection, String group) throws SQLException {
		update(connection, "delete from SYSDW.HISTORIES where ? is null or GROUP_NAME = ?", group, group);
	}

	/** SP_DW_SET_OGUID(id): the observer group id this server reports to, kept as the parameter DW_OGUID. */
	public static void setOguid(Connection connection, long oguid) throws SQLException {
		update(connection, "merge into SYS.STANDIN_PARAMETERS(NAME, VALUE, PARA_TYPE) key(NAME) values('DW_OGUID', ?, 'SYS')", String.valueOf(oguid));
	}

	private static void setStatus(Connection connection, String group, int status, String instanceStatus, String info) throws SQLException {
		updateGroup(connection, "update SYSDW.GROUPS set STATUS = ? where NAME = ?", group, status);
		if (instanceStatus != null) {
			update(connection, "update SYSDW.INSTANCES set STATUS = ? where GROUP_NAME = ?", instanceStatus, group);
		}
		history(connection, group, info);
	}

	private static void updateGroup(Connection connection, String sql, String group, Object... values) throws SQLException {
		Object[] params = new Object[values.length + 1];
		System.arraycopy(values, 0, params, 0, values.length);
		params[values.length] = group;
		if (update(connection, sql, params) == 0) {
			throw new SQLException("Data Watch group " + group + " does not exist", "42000");
		}
	}

	private static void history(Connection connection, String group, String info) throws SQLException {
		update(connection, "insert into SYSDW.HISTORIES values(?, current_timestamp, ?)", group, info);
	}
}
