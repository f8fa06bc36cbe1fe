/*
 * Checks that splitSqlAndPositions cuts a script into statements, each paired with its
 * SqlPosition. Semicolons inside a procedure body, a begin block or a string literal do not split
 * it; a semicolon, a lone slash line or the given GO word ends a statement, and the last statement
 * needs no terminator.
 */
package com.norrolix.common.sql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import java.util.List;

import org.junit.jupiter.api.Test;

class SQLUtilTest {

	@Test
	void splitsScriptWithPlsqlBlockIntoStatementsWithPositions() {
		String script = "select 1 from dual;\n"
				+ "create or replace procedure p as\n  x int;\nbegin\n  if x > 0 then x := 1; end if;\nend;\n"
				+ "insert into t values(';');\n"
				+ "begin null; end;\n/\n"
				+ "update t set a = 1\nGO\n"
				+ "delete from t";
		// GO is passed as the extra separator word.
		List<Pair<String, SqlPosition>> sqls = SQLUtil.splitSqlAndPositions(script, "GO");
		assertEquals(6, sqls.size());
		assertEquals("select 1 from dual", sqls.get(0).getKey());
		assertEquals(0, sqls.get(0).getValue().startOffset);
		String procedure = sqls.get(1).getKey();
		assertEquals("create or replace procedure p as\n  x int;\nbegin\n  if x > 0 then x := 1; end if;\nend;", procedure);
		SqlPosition position = sqls.get(1).getValue();
		// The offsets index into the script, so the substring is the statement text without its
		// closing semicolon.
		assertEquals(procedure, script.substring(position.startOffset, position.endOffset));
		// startLine counts from 0, and the procedure starts on the script's second line.
		assertEquals(1, position.startLine);
		assertEquals("insert into t values(';')", sqls.get(2).getKey());
		assertEquals("begin null; end;", sqls.get(3).getKey());
		assertEquals("update t set a = 1", sqls.get(4).getKey());
		assertEquals("delete from t", sqls.get(5).getKey());
		// endOffset is exclusive and reaches the script's length for the unterminated last
		// statement.
		assertEquals(script.length(), sqls.get(5).getValue().endOffset);
		// The delete sits on the twelfth line, index 11.
		assertEquals(11, sqls.get(5).getValue().startLine);
	}
}
