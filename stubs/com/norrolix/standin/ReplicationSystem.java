/*
 * Stands in for the database server's replication service routines: SP_INIT_REP_SYS(flag), which creates (1) or
 * removes (0) the replication system (schema SYSREP: groups, replications, timers, database, schema and table maps,
 * fault history), and the SP_RPS_* routines that add and drop groups, replications (relations between two MAL
 * instances), their timers and fault timeouts, and their maps, keeping them in the SYSREP tables the navigator reads.
 * A configuration (SP_RPS_SET_BEGIN ... SP_RPS_SET_APPLY) is taken change by change; nothing is sent to another
 * instance and no data is replicated. Only the tables and columns the program reads are made. The stand-in catalog
 * (standin/catalog.sql) declares these as H2 aliases of the static methods; the instances offered are those of
 * V$DM_MAL_INI (malInstances).
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.count;
import static com.norrolix.standin.CatalogFunctions.update;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.h2.tools.SimpleResultSet;

public final class ReplicationSystem {

	/** Schema of the replication system. */
	public static final String REPLICATION_SCHEMA = "SYSREP";

	private static final String[] REPLICATION_TABLES = {
			"RPS_GROUPS(NAME VARCHAR(128) PRIMARY KEY, DESC$ VARCHAR(1000))",
			"RPS_REPLICATIONS(REP_ID INT PRIMARY KEY, REP_NAME VARCHAR(128) NOT NULL, GROUP_NAME VARCHAR(128) NOT NULL, REP_DESC VARCHAR(1000), "
					+ "MINST_NAME VARCHAR(128), SINST_NAME VARCHAR(128), ARCH_DIR VARCHAR(256), TIMER_NAME VARCHAR(128), REP_TIMEOUT INT, "
					+ "MINST_TIMEOUT INT, SINST_TIMEOUT INT)",
			"RPS_TIMERS(NAME VARCHAR(128) PRIMARY KEY, DESCRIBE VARCHAR(1000), TYPE$ INT, FREQ_INTERVAL INT, FREQ_SUB_INTERVAL INT, "
					+ "FREQ_MINUTE_INTERVAL INT, START_TIME VARCHAR(32), END_TIME VARCHAR(32), DURING_START_DATE VARCHAR(32), "
					+ "DURING_END_DATE VARCHAR(32), NO_END_DATE INT)",
			"RPS_DB_MAPS(REP_NAME VARCHAR(128) NOT NULL, READ_ONLY_MODE INT)",
			"RPS_SCH_MAPS(REP_NAME VARCHAR(128) NOT NULL, MSCH_NAME VARCHAR(128), SSCH_NAME VARCHAR(128), READ_ONLY_MODE INT)",
			"RPS_TAB_MAPS(REP_NAME VARCHAR(128) NOT NULL, MSCH_NAME VARCHAR(128), MTAB_NAME VARCHAR(128), SSCH_NAME VARCHAR(128), "
					+ "STAB_NAME VARCHAR(128), READ_ONLY_MODE INT)",
			"RPS_FAULT_HISTORIES(GROUP_NAME VARCHAR(128), OBJ_NAME VARCHAR(128), FAULT_TYPE VARCHAR(128), START_TIME TIMESTAMP, END_TIME TIMESTAMP)" };

	private ReplicationSystem() {
	}

	/**
	 * SP_INIT_REP_SYS(flag): with 1 creates the replication system (schema SYSREP and its tables, owned by the
	 * administrator), keeping what is already there; with 0 removes it with all its groups and replications.
	 */
	public static void initReplicationSystem(Connection connection, int init) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			if (init == 0) {
				statement.execute("drop schema if exists " + REPLICATION_SCHEMA + " cascade");
				return;
			}
			statement.execute("create schema if not exists " + REPLICATION_SCHEMA + " authorization " + StandInDriver.ADMIN_USER);
			for (String table : REPLICATION_TABLES) {
				statement.execute("create table if not exists " + REPLICATION_SCHEMA + "." + table);
			}
		}
	}

	/**
	 * V$DM_MAL_INI: the instances of the MAL configuration, which are the stand-in's own databases, one per HOST:PORT
	 * under the data directory's standin/ folder (a database is made by the first login to its HOST:PORT). The
	 * instance name is HOST_PORT in capitals; its MAL link is on the next port.
	 */
	public static ResultSet malInstances() {
		SimpleResultSet rs = new SimpleResultSet();
		for (String column : new String[] { "MAL_NAME", "MAL_INST_NAME", "MAL_HOST", "MAL_PORT", "MAL_INST_HOST", "MAL_INST_PORT", "MAL_TYPE" }) {
			rs.addColumn(column, Types.VARCHAR, 128, 0);
		}
		File[] databases = new File(StandInDriver.getDataDirectory(), "standin").listFiles();
		if (databases == null) {
			return rs;
		}
		Arrays.sort(databases);
		for (File database : databases) {
			String name = database.getName();
			int separator = name.lastIndexOf('_');
			if (!new File(database, "server.mv.db").isFile() || separator <= 0 || !name.substring(separator + 1).matches("\\d+")) {
				continue;
			}
			String host = name.substring(0, separator);
			int port = Integer.parseInt(name.substring(separator + 1));
			String instance = name.toUpperCase();
			rs.addRow("MAL_" + instance, instance, host, String.valueOf(port + 1), host, String.valueOf(port), "0");
		}
		return rs;
	}

	/** SP_RPS_SET_BEGIN(group): starts a configuration of the group, which must exist. */
	public static void setBegin(Connection connection, String group) throws SQLException {
		if (count(connection, "select count(*) from SYSREP.RPS_GROUPS where NAME = ?", group) == 0) {
			throw new SQLException("Replication group " + group + " does not exist", "42000");
		}
	}

	/** SP_RPS_SET_APPLY(): ends the configuration; its changes are already kept. */
	public static void setApply() {
	}

	/** SP_RPS_ADD_GROUP(name, desc). */
	public static void addGroup(Connection connection, String name, String desc) throws SQLException {
		update(connection, "insert into SYSREP.RPS_GROUPS(NAME, DESC$) values(?, ?)", name, desc);
	}

	/** SP_RPS_DROP_GROUP(name): with its replications and their maps. */
	public static void dropGroup(Connection connection, String name) throws SQLException {
		try (PreparedStatement select = connection.prepareStatement("select REP_NAME from SYSREP.RPS_REPLICATIONS where GROUP_NAME = ?")) {
			select.setString(1, name);
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					dropReplication(connection, rs.getString(1));
				}
			}
		}
		if (update(connection, "delete from SYSREP.RPS_GROUPS where NAME = ?", name) == 0) {
			throw new SQLException("Replication group " + name + " does not exist", "42000");
		}
	}

	/** SP_RPS_ADD_TIMER(name, desc, type, freq, sub freq, minute freq, start time, end time, start date, end date, no end date). */
	public static void addTimer(Connection connection, String name, String desc, int type, int freq, int subFreq, int minuteFreq, String startTime,
			String endTime, String startDate, String endDate, int noEndDate) throws SQLException {
		update(connection, "merge into SYSREP.RPS_TIMERS key(NAME) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", name, desc, type, freq, subFreq,
				minuteFreq, startTime, endTime, startDate, endDate, noEndDate);
	}

	/** SP_RPS_ADD_REPLICATION(group, name, desc, master instance, slave instance, timer, archive directory). */
	public static void addReplication(Connection connection, String group, String name, String desc, String master, String slave, String timer,
			String archDir) throws SQLException {
		if (count(connection, "select count(*) from SYSREP.RPS_REPLICATIONS where REP_NAME = ?", name) > 0) {
			throw new SQLException("Replication " + name + " already exists", "42000");
		}
		update(connection, "insert into SYSREP.RPS_REPLICATIONS(REP_ID, REP_NAME, GROUP_NAME, REP_DESC, MINST_NAME, SINST_NAME, ARCH_DIR, TIMER_NAME) "
				+ "select coalesce(max(REP_ID), 0) + 1, ?, ?, ?, ?, ?, ?, ? from SYSREP.RPS_REPLICATIONS", name, group, desc, master, slave, archDir, timer);
	}

	/** SP_RPS_SET_ROUTE_FAULT_TIMEOUT(replication, seconds). */
	public static void setRouteFaultTimeout(Connection connection, String name, int timeout) throws SQLException {
		updateReplication(connection, "update SYSREP.RPS_REPLICATIONS set REP_TIMEOUT = ? where REP_NAME = ?", timeout, name);
	}

	/** SP_RPS_SET_INST_FAULT_TIMEOUT(instance, seconds): of the instance in each replication it takes part in. */
	public static void setInstanceFaultTimeout(Connection connection, String instance, int timeout) throws SQLException {
		update(connection, "update SYSREP.RPS_REPLICATIONS set MINST_TIMEOUT = ? where MINST_NAME = ?", timeout, instance);
		update(connection, "update SYSREP.RPS_REPLICATIONS set SINST_TIMEOUT = ? where SINST_NAME = ?", timeout, instance);
	}

	/** SP_RPS_SET_REP_DESC(replication, desc). */
	public static void setReplicationDesc(Connection connection, String name, String desc) throws SQLException {
		updateReplication(connection, "update SYSREP.RPS_REPLICATIONS set REP_DESC = ? where REP_NAME = ?", desc, name);
	}

	/** SP_RPS_SET_REP_TIMER(replication, timer or NULL). */
	public static void setReplicationTimer(Connection connection, String name, String timer) throws SQLException {
		updateReplication(connection, "update SYSREP.RPS_REPLICATIONS set TIMER_NAME = ? where REP_NAME = ?", timer, name);
	}

	/** SP_RPS_DROP_REPLICATION(replication): with its maps. */
	public static void dropReplication(Connection connection, String name) throws SQLException {
		for (String table : new String[] { "RPS_DB_MAPS", "RPS_SCH_MAPS", "RPS_TAB_MAPS" }) {
			update(connection, "delete from SYSREP." + table + " where REP_NAME = ?", name);
		}
		if (update(connection, "delete from SYSREP.RPS_REPLICATIONS where REP_NAME = ?", name) == 0) {
			throw new SQLException("Replication " + name + " does not exist", "42000");
		}
	}

	/** SP_RPS_ADD_DB_MAP(replication, read only). */
	public static void addDatabaseMap(Connection connection, String rep, int readOnly) throws SQLException {
		checkReplication(connection, rep);
		update(connection, "insert into SYSREP.RPS_DB_MAPS values(?, ?)", rep, readOnly);
	}

	/** SP_RPS_REMOVE_DB_MAP(replication). */
	public static void removeDatabaseMap(Connection connection, String rep) throws SQLException {
		update(connection, "delete from SYSREP.RPS_DB_MAPS where REP_NAME = ?", rep);
	}

	/** SP_RPS_ADD_SCH_MAP(replication, master schema, slave schema, read only). */
	public static void addSchemaMap(Connection connection, String rep, String masterSchema, String slaveSchema, int readOnly) throws SQLException {
		checkReplication(connection, rep);
		update(connection, "insert into SYSREP.RPS_SCH_MAPS values(?, ?, ?, ?)", rep, masterSchema, slaveSchema, readOnly);
	}

	/** SP_RPS_REMOVE_SCH_MAP(replication, master schema, slave schema). */
	public static void removeSchemaMap(Connection connection, String rep, String masterSchema, String slaveSchema) throws SQLException {
		update(connection, "delete from SYSREP.RPS_SCH_MAPS where REP_NAME = ? and MSCH_NAME = ? and SSCH_NAME = ?", rep, masterSchema, slaveSchema);
	}

	/** SP_RPS_ADD_TAB_MAP(replication, master schema, master table, slave schema, slave table, read only). */
	public static void addTableMap(Connection connection, String rep, String masterSchema, String masterTable, String slaveSchema, String slaveTable,
			int readOnly) throws SQLException {
		checkReplication(connection, rep);
		update(connection, "insert into SYSREP.RPS_TAB_MAPS values(?, ?, ?, ?, ?, ?)", rep, masterSchema, masterTable, slaveSchema, slaveTable, readOnly);
	}

	/** SP_RPS_REMOVE_TAB_MAP(replication, master schema, master table, slave schema, slave table). */
	public static void removeTableMap(Connection connection, String rep, String masterSchema, String masterTable, String slaveSchema,
			String slaveTable) throws SQLException {
		update(connection, "delete from SYSREP.RPS_TAB_MAPS where REP_NAME = ? and MSCH_NAME = ? and MTAB_NAME = ? and SSCH_NAME = ? and STAB_NAME = ?",
				rep, masterSchema, masterTable, slaveSchema, slaveTable);
	}

	private static void checkReplication(Connection connection, String rep) throws SQLException {
		if (count(connection, "select count(*) from SYSREP.RPS_REPLICATIONS where REP_NAME = ?", rep) == 0) {
			throw new SQLException("Replication " + rep + " does not exist", "42000");
		}
	}

	private static void updateReplication(Connection connection, String sql, Object value, String rep) throws SQLException {
		if (update(connection, sql, value, rep) == 0) {
			throw new SQLException("Replication " + rep + " does not exist", "42000");
		}
	}

}
