package com.norrolix.manager.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.ExpOption;

import org.junit.jupiter.api.Test;

class ImpExpServiceTest {

	@Test
	void commandLinesOfExportAndImport() {
		// the quoting of schema and table names differs on Windows
		assumeFalse(SystemUtil.isWindows());
		ImpExpService service = new ImpExpService();

		ExpOption export = new ExpOption();
		export.setLoginName("SYSDBA");
		export.setLoginPwd("pa\"ss");
		export.setHost("localhost");
		export.setPort(5236);
		export.setDmpDir("/tmp/dump dir");
		export.setDmpFile("sales.dmp");
		// as the dialog passes the tables picked in the tree
		export.setTables(SQLUtil.processSpecial4CmdExe("SALES") + "." + SQLUtil.processSpecial4CmdExe("ORDERS"));
		export.setExpCompress(true);
		export.setExpCompressLevel("5");
		export.setExpFilesize("100");
		export.setEctrlInfo(-1);
		export.setIctrlInfo(-1);
		export.setExpRows(true);
		export.setExpIndexs(true);
		export.setExpConstraints(true);
		export.setExpViews(true);
		export.setExpGrants(true);
		assertEquals("/opt/server/bin/dexp \"SYSDBA\"/\"pa\\\"ss\"@localhost:5236 \"DIRECTORY=/tmp/dump dir\""
				+ " FILE=sales.dmp TABLES=\"\\\\\"SALES\\\\\"\".\"\\\\\"ORDERS\\\\\"\" COMPRESS=Y COMPRESS_LEVEL=5"
				+ " FILESIZE=100M TABLESPACE=N DROP=N EXCLUDE=(TRIGGERS,PROCEDURE,PACKAGE,SEQUENCE) LOG_WRITE=N",
				service.buildCommand(export, true, "/opt/server/bin/dexp"));

		// a full import: the scope FULL wins over the tables, and the import switches replace the export ones
		export.setFull(true);
		export.setIgnore(true);
		assertEquals("/opt/server/bin/dimp \"SYSDBA\"/\"pa\\\"ss\"@localhost:5236 \"DIRECTORY=/tmp/dump dir\""
				+ " FILE=sales.dmp FULL=Y IGNORE=Y COMPILE=N INDEXFIRST=N TABLE_FIRST=N FAST_LOAD=N"
				+ " EXCLUDE=(TRIGGERS,PROCEDURE,PACKAGE,SEQUENCE) LOG_WRITE=N",
				service.buildCommand(export, false, "/opt/server/bin/dimp"));
	}
}
