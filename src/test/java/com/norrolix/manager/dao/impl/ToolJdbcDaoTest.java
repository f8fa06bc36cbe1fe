/*
 * Checks, as exact strings and without a connection, the WHERE and FROM fragments ToolJdbcDao
 * builds for object filters and privilege checks.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ToolJdbcDaoTest {

	@Test
	void objectFilterQuotesTheSymbol() {
		ToolJdbcDao dao = new ToolJdbcDao();
		// The quote inside O'BRIEN is doubled. The first flag picks the name column over the id
		// column, and the second turns = into a like with % on both sides.
		assertEquals("NAME = 'O''BRIEN'", dao.getSymbolStr("O'BRIEN", true, false));
		assertEquals("T.NAME like '%AB%'", dao.getSymbolStr("AB", true, true, "T.NAME", "T.ID"));
		assertEquals("T.ID = '1024'", dao.getSymbolStr("1024", false, false, "T.NAME", "T.ID"));
		assertEquals("O.SCHID in (select ID from SYSOBJECTS where TYPE$ = 'SCH' and NAME = 'SYSDBA')",
				dao.getSchemaSymbolStr("SYSDBA", true, false, "O.SCHID"));
	}

	@Test
	void privilegeCheckOnlyForObjectsInSchemas() {
		ToolJdbcDao dao = new ToolJdbcDao();
		// With false, both parts add nothing: an empty FROM and an always-true WHERE.
		assertEquals("", dao.getCheckPrivStrFrom(false));
		assertEquals("1 = 1", dao.getCheckPrivStrWhere("D.SCHID", "D.ID", "D.ID", false));
		assertEquals(", SYSOBJECTS SCH_OBJ_INNER, SYSOBJECTS USER_OBJ_INNER", dao.getCheckPrivStrFrom());
		assertEquals("SCH_OBJ_INNER.ID = D.SCHID and USER_OBJ_INNER.SUBTYPE$ = 'USER'"
				+ " and SCH_OBJ_INNER.PID = USER_OBJ_INNER.ID"
				+ " and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), D.PID, USER_OBJ_INNER.ID, USER_OBJ_INNER.INFO1, D.ID) = 1",
				dao.getCheckPrivStrWhere("D.SCHID", "D.PID", "D.ID"));
	}
}
