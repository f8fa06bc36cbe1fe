/*
 * Checks what the SQL assistant gets from partial text run through the generated parser. These are
 * the grammar symbols and keywords expected next and, from the parser's stack, the name parts
 * typed before the cursor, a schema typed before a dot, and the tables in scope with their
 * aliases. Text that stops mid-statement makes parsing throw, so both helpers swallow the
 * exception and read the parser's state as it was left.
 */
package com.norrolix.isql.editor.assistant.state;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.assistant.NonTerminalSymbol;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.Parser;
import dm.npar.npar_normal_tv_t;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import plsql.ParseUtil;

class AssistScopeTest {

	private static Parser parse(String sql) {
		Parser parser = new Parser(sql);
		SqlAssistantNparHandler handler = new SqlAssistantNparHandler(parser);
		try {
			parser.parse();
		} catch (Exception e) {
			// the text ends before the statement does
		}
		return parser;
	}

	/** The non-terminals expected after the text, and the keywords. */
	private static List<String> expected(String sql) {
		Parser parser = new Parser(sql);
		// The handler is made before parse runs and afterwards gives the parser states reached at
		// the end of the text.
		SqlAssistantNparHandler handler = new SqlAssistantNparHandler(parser);
		try {
			parser.parse();
		} catch (Exception e) {
			// the text ends before the statement does
		}
		// For each state its non-terminal names come first, then its keywords, so the first entry
		// is the first state's first non-terminal.
		List<String> names = new ArrayList<String>();
		for (Integer state : handler.getNext_yystate_list()) {
			for (NonTerminalSymbol symbol : BisonUtil.getYYStateModel(state).getNextNonTerminalSymbolList()) {
				names.add(symbol.getCurrent());
			}
			names.addAll(BisonUtil.getYYStateModel(state).getNextKeyWordList());
		}
		return names;
	}

	@Test
	void givesTheNameKindExpectedAndTheTablesInScope() {
		assertTrue(expected("select * from ").contains("from_tv_list"));
		assertTrue(expected("select * from t ").contains("WHERE"));
		assertTrue(expected("update t set ").contains("set_value_list"));
		assertTrue(expected("drop table ").contains("drop_stmt_body_1"));
		assertEquals("search_condition", expected("select * from t1 a join s.t2 on a.x = t2.y where a.").get(0));

		// After "where a." the typed part is A, upper-cased, and scope holds two entries: the
		// first of type 2, the second the derived table aliased D with its subquery text.
		YYStack stack = parse("select * from t1 a join s.t2 on a.x = t2.y, (select 1 c from dual) d where a.").getYystack();
		assertArrayEquals(new String[] { "A" }, AssistScope.typedParts(stack));
		List<NparTvObj> tables = AssistScope.tablesInScope(stack);
		assertEquals(2, tables.size());
		assertEquals(2, tables.get(0).getType());
		npar_normal_tv_t derived = (npar_normal_tv_t) tables.get(1).getTvObj();
		assertEquals("D", derived.alias_name.toString());
		assertEquals("select 1 c from dual", derived.derived_table.toString());

		// Text ending in a schema name and a dot gives that schema as the typed one.
		stack = parse("select * from SYSDBA.").getYystack();
		assertEquals("SYSDBA", AssistScope.typedSchema(stack));

		// In an UPDATE the target is the first table in scope; its qualified name splits into
		// schema and table, upper-cased, and E is its alias.
		stack = parse("update s.emp e set ").getYystack();
		UpdateOrInsertTvObj target = (UpdateOrInsertTvObj) AssistScope.tablesInScope(stack).get(0).getTvObj();
		assertArrayEquals(new String[] { "S", "EMP" }, ParseUtil.extractFullName(target.getTvNameObj().qualified_name));
		assertEquals("E", target.getAliasObj().toString());
	}
}
