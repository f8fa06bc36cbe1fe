/*
 * Runs SQL and PL/SQL text through ParseUtil and checks the position of a syntax error, that valid
 * queries have none, the outline model getPlsqlObject builds for a package body, and the raw
 * statement tree parseSql gives for the same text.
 */
package plsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dm.dm_lst_node_t;
import dm.lexer.Position;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_param_def_t;
import dm.npar.npar_stmt_t;

import org.junit.jupiter.api.Test;

import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;
import plsql.model.SubDeclaration;
import plsql.model.SubStmtIF;

class ParseUtilTest {

	@Test
	void reportsTheSyntaxErrorPosition() {
		// Lines and columns count from zero: the error is on the second line, and in "  b form t"
		// the t stands at index 9; form is taken as an alias of b, so t is the first token that
		// does not fit.
		Position error = ParseUtil.parseSql("select a,\n  b form t").getErrorPosition();
		assertNotNull(error);
		assertEquals(1, error.getLine_no());
		assertEquals(9, error.getCol_no());
		assertEquals("t", error.getP_yytext());

		// An error at the end of the text has an empty token, and its offset, 21, is the length of
		// the text.
		Position atEnd = ParseUtil.parseSql("select * from t where").getErrorPosition();
		assertEquals("", atEnd.getP_yytext());
		assertEquals("WHERE", atEnd.getIds());
		assertEquals(21, atEnd.getOffset());

		assertNull(ParseUtil.parseSql("select a from t where b in (select c from d) order by 1").getErrorPosition());
		assertNull(ParseUtil.parseSql("select a from t, u where t.b = u.b(+)").getErrorPosition());
	}

	@Test
	void givesTheOutlineAndMembersOfAPackage() {
		String body = "create or replace package body s.pkg as\n"
				+ "  counter int := 0;\n"
				+ "  cursor c is select a from t;\n"
				+ "  procedure p(a in int, b out varchar(10)) is\n"
				+ "    v int;\n"
				+ "  begin\n"
				+ "    if a > 0 then v := a; else v := 0; end if;\n"
				+ "  exception when others then null;\n"
				+ "  end p;\n"
				+ "  function f return int as begin return counter; end;\n"
				+ "end pkg;";
		OMGPackage pkg = (OMGPackage) ParseUtil.getPlsqlObject(body, null);
		// The lower-case s.pkg comes back upper-cased as schema S and name PKG.
		assertEquals("PKG", pkg.getName());
		assertEquals("S", pkg.getSchema());
		assertEquals(DBObjectType.PACKAGE, pkg.getType());
		assertEquals(2, pkg.getDeclareList().size());
		// The data type keeps its source case, as the function's return type "int" shows, so it is
		// upper-cased before comparing.
		assertEquals("INT", ((SubDeclaration) pkg.getDeclareList().get(0)).getDataType().toUpperCase());
		assertEquals(2, pkg.getProcList().size());
		OMGProcedure p = pkg.getProcList().get(0);
		assertEquals("P", p.getName());
		assertEquals(2, p.getParamList().size());
		assertEquals("OUT", p.getParamList().get(1).getInOut());
		// Counted from zero, 3 is the fourth line of the body text, where procedure p begins.
		assertEquals(3, p.getStartPosition().getLine_no());
		SubStmtIF ifStmt = (SubStmtIF) p.getStmtList().get(0);
		assertEquals(1, ifStmt.getConditions().size());
		assertEquals(2, ifStmt.getThenStmts().size());
		assertNotNull(p.getExceptionHandler());
		assertEquals(DBObjectType.FUNCTION, pkg.getProcList().get(1).getType());
		assertEquals("int", pkg.getProcList().get(1).getSubReturn().getDataType());

		// the members as the package DAO reads them from the tree
		npar_stmt_t stmt = (npar_stmt_t) ParseUtil.parseSql(body).getNparRoot().single;
		assertEquals(npar_stmt_t.CREATE_PACKAGE_BODY, stmt.stmt_type);
		int procedures = 0;
		for (dm_lst_node_t node : stmt.info.create_package_body_stmt.def_list) {
			npar_stmt_t member = (npar_stmt_t) node.data;
			// Each member of the package body's definition list is either a declaration or a
			// procedure or function definition.
			assertTrue(member.info.decl_stmt != null || member.info.cpkg_def_pro_stmt != null);
			// is_proc separates procedure p from function f, so exactly one member is counted.
			if (member.info.cpkg_def_pro_stmt != null && member.info.cpkg_def_pro_stmt.is_proc) {
				npar_cpkg_def_proc_t proc = member.info.cpkg_def_pro_stmt;
				// end is the last parameter, b, whose type keeps its source text.
				assertEquals("B", ((npar_param_def_t) proc.param_def_list.end.data).param_name);
				assertEquals("varchar(10)", ((npar_param_def_t) proc.param_def_list.end.data).plsql_datatype.toString());
				procedures++;
			}
		}
		assertEquals(1, procedures);
	}
}
