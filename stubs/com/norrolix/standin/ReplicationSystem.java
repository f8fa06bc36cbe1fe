/*
 * Stands in for the database server's replication environment routine SP_INIT_REP_SYS(flag), which creates (1) or
 * removes (0) the replication system of the replication service (schema SYSREP: groups, replications, database,
 * schema and table maps, fault history). Only the tables and columns the program reads are made; the routines that
 * change replications (SP_RPS_ADD_GROUP, ...) are not stood in for. The stand-in catalog (standin/catalog.sql)
 * declares it as an H2 alias of the static method.
 */
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public final class ReplicationSystem {

	/** Schema of the replication system. */
	public static final String REPLICATION_SCHEMA = "SYSREP";

	private static final String[] REPLICATION_TABLES = {
			"RPS_GROUPS(NAME VARCHAR(128) PRIMARY KEY, DESC$ VARCHAR(1000))",
			"RPS_REPLICATIONS(REP_ID INT PRIMARY KEY, REP_NAME VARCHAR(128) NOT NULL, GROUP_NAME VARCHAR(128) NOT NULL, REP_DESC VARCHAR(1000), "
					+ "MINST_NAME VARCHAR(128), SINST_NAME VARCHAR(128), ARCH_DIR VARCHAR(256), TIMER_NAME VARCHAR(128), REP_TIMEOUT INT, "
					+ "MINST_TIMEOUT INT, SINST_TIMEOUT INT)",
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
}
