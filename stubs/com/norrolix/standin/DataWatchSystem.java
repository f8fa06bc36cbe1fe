/*
 * Stands in for the database server's Data Watch environment routine SP_INIT_DW_SYS(flag), which creates (1) or
 * removes (0) the Data Watch system of the standby service (schema SYSDW: groups, their instances, history). Only
 * the tables and columns the program reads are made; the routines that change groups and instances (SP_DW_CREATE_GROUP,
 * SP_DW_ADD_INSTANCE, SP_DW_STARTUP, ...) are not stood in for. The stand-in catalog (standin/catalog.sql) declares it
 * as an H2 alias of the static method.
 */
package com.norrolix.standin;

import java.sql.Connection;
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
}
