/*
 * Runs dm.Parser over SQL or PL/SQL text and walks the resulting npar tree into plsql.model
 * objects. parseSql and parser are the entry to the parser; getStmt and getChildStmt flatten a
 * statement's direct children, getPlsqlObjectWithThrowable builds a program outline through pkg,
 * procedure, block, declarations and statements, and getCreateObject and getQueryObject describe
 * created objects and query columns. Builders place objects through position, which turns a node's
 * start and end offsets into line and column with a Lines over the text. No state is kept between
 * calls; each call makes its own parser.
 */
package plsql;

import com.norrolix.common.util.Pair;

import dm.OMG;
import dm.Parser;
import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.lexer.Position;
import dm.npar.npar_block_t;
import dm.npar.npar_column_def_t;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_create_package_t;
import dm.npar.npar_create_synonym_t;
import dm.npar.npar_create_table_t;
import dm.npar.npar_create_view_t;
import dm.npar.npar_ctl_stmt_t;
import dm.npar.npar_cursor_decl_t;
import dm.npar.npar_decl_stmt_t;
import dm.npar.npar_exception_handler_t;
import dm.npar.npar_exp_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_param_def_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_root_t;
import dm.npar.npar_select_item_t;
import dm.npar.npar_select_stmt_t;
import dm.npar.npar_stmt_t;
import dm.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import plsql.model.Condition;
import plsql.model.ExceptionHandler;
import plsql.model.OMGBlock;
import plsql.model.OMGColumn;
import plsql.model.OMGFunction;
import plsql.model.OMGObject;
import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;
import plsql.model.OMGQuery;
import plsql.model.OMGSynonym;
import plsql.model.OMGTable;
import plsql.model.OMGView;
import plsql.model.SubDeclaration;
import plsql.model.SubParameter;
import plsql.model.SubReturn;
import plsql.model.SubStatement;
import plsql.model.SubStmtFor;
import plsql.model.SubStmtIF;
import plsql.model.SubStmtLoop;

/**
 * Parses SQL and PL/SQL with dm.Parser and turns the trees into the objects the editors show:
 * program structure (package, procedures, declarations, statements), the objects a script
 * creates and the columns and tables of a query.
 */
public class ParseUtil {

	/**
	 * Same as the three-argument form with caseSensitive true and no excluded reserved words.
	 */
	public static SQLInfo parseSql(String sql) {
		return parseSql(true, sql, null);
	}

	public static SQLInfo parseSql(String sql, String[] excludeReservedWords) {
		return parseSql(true, sql, excludeReservedWords);
	}

	/**
	 * Parses one statement.
	 * @param caseSensitive whether names written without quotes are upper-cased
	 */
	public static SQLInfo parseSql(boolean caseSensitive, String sql, String[] excludeReservedWords) {
		// A syntax error does not propagate: the result then has no tree and carries the error's
		// position, which callers such as getStmt detect through getNparRoot being null.
		try {
			return new SQLInfo(parser(caseSensitive, sql, excludeReservedWords).parse(), null);
		} catch (ParseException e) {
			return new SQLInfo(null, e.getPosition());
		}
	}

	private static Parser parser(boolean caseSensitive, String sql, String[] excludeReservedWords) {
		Parser parser = new Parser(sql);
		// The parser takes the flag as an int, 1 for true and 0 for false.
		parser.setIni_global_str_case_sensitive(caseSensitive ? 1 : 0);
		if (excludeReservedWords != null) {
			parser.setExcludeReservedWords(excludeReservedWords);
		}
		return parser;
	}

	/**
	 * The statements inside the statement sql (those of a block, program or control statement),
	 * with offsets into sql; null when it does not parse.
	 */
	public static List<npar_stmt_t> getStmt(String sql, String[] excludeReservedWords) {
		SQLInfo info = parseSql(sql, excludeReservedWords);
		npar_root_t root = info.getNparRoot();
		// Null comes only from a syntax error; a statement with no inner statements gives an empty
		// list.
		if (root == null) {
			return null;
		}
		// An anonymous block is the root itself, so its own declarations, body and handlers are
		// listed; any other root holds an npar_stmt_t.
		if (root.single instanceof npar_block_t) {
			return blockStmts((npar_block_t) root.single);
		}
		return getChildStmt((npar_stmt_t) root.single);
	}

	/** The statements directly inside stmt, in order (empty for a simple statement). */
	public static List<npar_stmt_t> getChildStmt(npar_stmt_t stmt) {
		List<npar_stmt_t> list = new ArrayList<npar_stmt_t>();
		npar_stmt_t.npar_stmt_struct$info info = stmt.info;
		// Checks run in this order and only the first match counts: a nested block, a procedure or
		// function with a body, a package spec or body (the spec wins if both are set), then a
		// control statement. Anything else yields an empty list.
		if (info.block != null) {
			list.addAll(blockStmts(info.block));
		} else if (info.cpkg_def_pro_stmt != null && info.cpkg_def_pro_stmt.block != null) {
			list.addAll(blockStmts(info.cpkg_def_pro_stmt.block));
		} else if (info.create_package_stmt != null || info.create_package_body_stmt != null) {
			npar_create_package_t pkg = info.create_package_stmt != null ? info.create_package_stmt : info.create_package_body_stmt;
			// For a package the declarations and subprograms of def_list come first, then the
			// statements of the initialisation block.
			addStmts(list, pkg.def_list);
			if (pkg.init_block != null) {
				list.addAll(blockStmts(pkg.init_block));
			}
		} else if (info.ctl_stmt != null) {
			// Branches of an IF, LOOP, WHILE or FOR are concatenated in order; their conditions
			// are not statements and are left out. Assumes branches is set whenever ctl_stmt is.
			for (dm_lst_node_t branch = info.ctl_stmt.branches.start; branch != null; branch = branch.next) {
				addStmts(list, (dm_lst_t) branch.data);
			}
		}
		return list;
	}

	private static List<npar_stmt_t> blockStmts(npar_block_t block) {
		List<npar_stmt_t> list = new ArrayList<npar_stmt_t>();
		// Flattens the block in source order: declarations, body statements, then each handler's
		// statements; nested statements are not descended into.
		addStmts(list, block.decl_stmt_lst);
		addStmts(list, block.stmt_list);
		if (block.exception_list != null) {
			for (dm_lst_node_t node = block.exception_list.start; node != null; node = node.next) {
				addStmts(list, ((npar_exception_handler_t) node.data).stmt_list);
			}
		}
		return list;
	}

	private static void addStmts(List<npar_stmt_t> list, dm_lst_t stmts) {
		// A null list, such as an absent declare section, adds nothing.
		if (stmts == null) {
			return;
		}
		for (dm_lst_node_t node = stmts.start; node != null; node = node.next) {
			// Nodes whose data is not an npar_stmt_t are skipped rather than cast.
			if (node.data instanceof npar_stmt_t) {
				list.add((npar_stmt_t) node.data);
			}
		}
	}

	/** [schema, name] of a dotted name; schema is null for a name of one part. */
	public static String[] extractFullName(dm_lst_t qualified_name) {
		String[] names = new String[2];
		// Null or empty input gives [null, null].
		if (qualified_name == null || qualified_name.size() == 0) {
			return names;
		}
		// The last part is the name and the one before it the schema; earlier parts are dropped.
		// Example: A.B.C gives [B, C], and T gives [null, T].
		names[1] = qualified_name.end.data.toString();
		if (qualified_name.size() > 1) {
			names[0] = qualified_name.get(qualified_name.size() - 2).data.toString();
		}
		return names;
	}

	// ------------------------------------------------------------------ program structure

	public static OMGObject getPlsqlObject(String sql, String[] excludeReservedWords) {
		return getPlsqlObject(true, sql, excludeReservedWords);
	}

	/** The program (package, procedure, function, trigger or block) in sql, or null. */
	public static OMGObject getPlsqlObject(boolean caseSensitive, String sql, String[] excludeReservedWords) {
		// Drops the reason, so a null result may mean a syntax error or a statement that is not a
		// program.
		return getPlsqlObjectWithThrowable(caseSensitive, sql, excludeReservedWords).getKey();
	}

	/**
	 * The program in sql and, when there is none, why: the syntax error, or null for a statement
	 * that is not a program.
	 */
	public static Pair<OMGObject, Throwable> getPlsqlObjectWithThrowable(boolean caseSensitive, String sql, String[] excludeReservedWords) {
		npar_root_t root;
		try {
			// Parsed here rather than through parseSql so the ParseException itself can be
			// returned, not only its position.
			root = parser(caseSensitive, sql, excludeReservedWords).parse();
		} catch (ParseException e) {
			return new Pair<OMGObject, Throwable>(null, e);
		}
		// Node offsets are turned into lines and columns against the text given here.
		Lines lines = new Lines(sql);
		OMGObject object = null;
		if (root.single instanceof npar_block_t) {
			// An anonymous block keeps the range block() gives it from the block node and is named
			// BLOCK.
			object = block(new OMGBlock(), (npar_block_t) root.single, lines);
			object.setName("BLOCK");
		} else {
			npar_stmt_t stmt = (npar_stmt_t) root.single;
			npar_stmt_t.npar_stmt_struct$info info = stmt.info;
			if (info.cpkg_def_pro_stmt != null) {
				object = procedure(info.cpkg_def_pro_stmt, lines);
			} else if (info.create_package_stmt != null || info.create_package_body_stmt != null) {
				object = pkg(info.create_package_stmt != null ? info.create_package_stmt : info.create_package_body_stmt, lines);
			} else if (stmt.stmt_type == npar_stmt_t.CREATE_TRIGGER) {
				OMGBlock trigger = block(new OMGBlock(), info.block, lines);
				String[] names = extractFullName(info.object_name);
				trigger.setSchema(names[0]);
				trigger.setName(names[1]);
				trigger.setType(DBObjectType.TRIGGER);
				object = trigger;
			}
			if (object != null) {
				// These calls replace the range the builders set and the text, so the result spans
				// the whole statement rather than only the node the builder used.
				object.setPositions(lines.at(stmt.startOffset), lines.at(stmt.endOffset));
				object.setText(stmt.toString());
			}
		}
		return new Pair<OMGObject, Throwable>(object, null);
	}

	private static OMGPackage pkg(npar_create_package_t def, Lines lines) {
		OMGPackage pkg = new OMGPackage();
		String[] names = extractFullName(def.name);
		pkg.setSchema(names[0]);
		pkg.setName(names[1]);
		pkg.setBody(def.is_body);
		// A kind of TYPE wins over is_class; otherwise is_class gives CLASS and anything else
		// PACKAGE.
		pkg.setType("TYPE".equals(def.kind) ? DBObjectType.TYPE : def.is_class ? DBObjectType.CLASS : DBObjectType.PACKAGE);
		position(pkg, def, lines);
		declarations(pkg, def.def_list, lines);
		if (def.init_block != null) {
			// The initialisation block adds its body statements to the package's own list and its
			// handlers to the package's exception list.
			statements(pkg.getStmtList(), def.init_block.stmt_list, lines);
			exceptions(pkg, def.init_block, lines);
		}
		return pkg;
	}

	private static OMGProcedure procedure(npar_cpkg_def_proc_t def, Lines lines) {
		// The ternary compiles only because OMGFunction is a subtype of OMGProcedure, so functions
		// take the same path and differ in type and return.
		OMGProcedure proc = def.is_proc ? new OMGProcedure() : new OMGFunction();
		proc.setName(def.name);
		proc.setSchema(def.schema);
		proc.setType(def.is_proc ? DBObjectType.PROCEDURE : DBObjectType.FUNCTION);
		// This first call gives the object the definition's text; later position calls keep it
		// because the text is then set.
		position(proc, def, lines);
		if (def.param_def_list != null) {
			for (dm_lst_node_t node = def.param_def_list.start; node != null; node = node.next) {
				npar_param_def_t paramDef = (npar_param_def_t) node.data;
				SubParameter param = new SubParameter();
				param.setName(paramDef.param_name);
				param.setInOut(paramDef.in_out);
				param.setDataType(paramDef.plsql_datatype.toString());
				position(param, paramDef, lines);
				proc.getParamList().add(param);
			}
		}
		// Set only when a return type was parsed, which is the case for a function.
		if (def.plsql_datatype != null) {
			SubReturn ret = new SubReturn();
			ret.setDataType(def.plsql_datatype.toString());
			position(ret, def.plsql_datatype, lines);
			proc.setSubReturn(ret);
		}
		if (def.block != null) {
			// block() moves the range to the block node; the second position call puts it back to
			// the whole definition, header included.
			block(proc, def.block, lines);
			position(proc, def, lines);
		}
		return proc;
	}

	/**
	 * Generic so callers get back the subtype they passed in, such as an OMGProcedure, without a
	 * cast.
	 */
	private static <T extends OMGBlock> T block(T target, npar_block_t block, Lines lines) {
		position(target, block, lines);
		declarations(target, block.decl_stmt_lst, lines);
		statements(target.getStmtList(), block.stmt_list, lines);
		exceptions(target, block, lines);
		return target;
	}

	private static void exceptions(OMGBlock target, npar_block_t block, Lines lines) {
		// No handlers leave the exception list untouched; otherwise the whole EXCEPTION section
		// becomes one ExceptionHandler spanning the first handler's start to the last handler's
		// end.
		if (block.exception_list == null || block.exception_list.size() == 0) {
			return;
		}
		ExceptionHandler handler = new ExceptionHandler();
		OMG first = (OMG) block.exception_list.start.data;
		OMG last = (OMG) block.exception_list.end.data;
		handler.setPositions(lines.at(first.startOffset), lines.at(last.endOffset));
		// Conditions and statement blocks are added in step, so index i of each list belongs to
		// the i-th WHEN.
		for (dm_lst_node_t node = block.exception_list.start; node != null; node = node.next) {
			npar_exception_handler_t when = (npar_exception_handler_t) node.data;
			Condition condition = new Condition();
			StringBuilder names = new StringBuilder();
			for (dm_lst_node_t name = when.conditions.start; name != null; name = name.next) {
				// Names of one WHEN are joined with OR: E1 and E2 give "E1 OR E2".
				names.append(names.length() > 0 ? " OR " : "").append(name.data.toString());
			}
			condition.setText(names.toString());
			// The condition is positioned at its first name only, not across all names.
			position(condition, (OMG) when.conditions.start.data, lines);
			handler.getConditions().add(condition);
			handler.getStmts().add(stmtBlock(when.stmt_list, when, lines));
		}
		target.getExceptionList().add(handler);
	}

	/** A list of statements as an OMGBlock (a code section of a branch or loop). */
	private static OMGBlock stmtBlock(dm_lst_t stmts, OMG owner, Lines lines) {
		OMGBlock block = new OMGBlock();
		statements(block.getStmtList(), stmts, lines);
		// A non-empty list spans its first statement's start to its last statement's end; an empty
		// branch takes the owner's range so it still has a place. stmts must not be null.
		if (stmts.size() > 0) {
			block.setPositions(lines.at(((OMG) stmts.start.data).startOffset), lines.at(((OMG) stmts.end.data).endOffset));
		} else {
			position(block, owner, lines);
		}
		return block;
	}

	private static void declarations(OMGBlock target, dm_lst_t decls, Lines lines) {
		if (decls == null) {
			return;
		}
		for (dm_lst_node_t node = decls.start; node != null; node = node.next) {
			npar_stmt_t stmt = (npar_stmt_t) node.data;
			// Local procedures and functions go to the procedure list and are outlined fully;
			// statements that are neither these nor declarations are skipped.
			if (stmt.info.cpkg_def_pro_stmt != null) {
				target.getProcList().add(procedure(stmt.info.cpkg_def_pro_stmt, lines));
				continue;
			}
			npar_decl_stmt_t decl = stmt.info.decl_stmt;
			if (decl == null) {
				continue;
			}
			if (decl.cursor != null) {
				target.getDeclareList().add(declaration(((npar_cursor_decl_t) decl.cursor).cursor_name, "CURSOR", stmt, lines));
			} else if (decl.decl_plsql_type != null) {
				target.getDeclareList().add(declaration(decl.decl_plsql_type.name, "TYPE", stmt, lines));
			} else {
				// One entry per name, all sharing the type text and the whole declaration's range:
				// declaring a and b as INT gives two INT entries.
				for (dm_lst_node_t var = decl.var_name_lst.start; var != null; var = var.next) {
					target.getDeclareList().add(declaration(var.data.toString(), decl.lvtype.toString(), stmt, lines));
				}
			}
		}
	}

	private static SubDeclaration declaration(String name, String dataType, npar_stmt_t stmt, Lines lines) {
		SubDeclaration declaration = new SubDeclaration();
		declaration.setName(name);
		declaration.setDataType(dataType);
		position(declaration, stmt, lines);
		return declaration;
	}

	private static void statements(List<OMGObject> target, dm_lst_t stmts, Lines lines) {
		if (stmts == null) {
			return;
		}
		for (dm_lst_node_t node = stmts.start; node != null; node = node.next) {
			// Unlike addStmts, every node is cast to npar_stmt_t without a check.
			target.add(statement((npar_stmt_t) node.data, lines));
		}
	}

	private static OMGObject statement(npar_stmt_t stmt, Lines lines) {
		OMGObject object;
		npar_ctl_stmt_t ctl = stmt.info.ctl_stmt;
		// BLOCK, IF, FOR, LOOP and WHILE become structured objects; any other statement becomes a
		// SubStatement keeping only its stmt_type.
		if (stmt.stmt_type == npar_stmt_t.BLOCK) {
			object = block(new OMGBlock(), stmt.info.block, lines);
			object.setName("BLOCK");
		} else if (stmt.stmt_type == npar_stmt_t.IF) {
			SubStmtIF ifStmt = new SubStmtIF();
			for (dm_lst_node_t node = ctl.conditions.start; node != null; node = node.next) {
				ifStmt.getConditions().add(condition((OMG) node.data, lines));
			}
			for (dm_lst_node_t node = ctl.branches.start; node != null; node = node.next) {
				// An ELSE branch has no condition, so thenStmts can hold one more entry than
				// conditions.
				ifStmt.getThenStmts().add(stmtBlock((dm_lst_t) node.data, stmt, lines));
			}
			object = ifStmt;
		} else if (stmt.stmt_type == npar_stmt_t.FOR) {
			SubStmtFor forStmt = new SubStmtFor();
			// A FOR keeps its header as the condition and only its first branch as the body.
			forStmt.setCondition(condition((OMG) ctl.conditions.start.data, lines));
			forStmt.setForStmt(stmtBlock((dm_lst_t) ctl.branches.start.data, stmt, lines));
			object = forStmt;
		} else if (stmt.stmt_type == npar_stmt_t.LOOP || stmt.stmt_type == npar_stmt_t.WHILE) {
			SubStmtLoop loop = new SubStmtLoop();
			Condition condition;
			// A plain LOOP has no condition; it gets an empty one placed over the whole statement
			// so the loop object always has a condition.
			if (ctl.conditions.size() > 0) {
				condition = condition((OMG) ctl.conditions.start.data, lines);
			} else {
				condition = new Condition();
				condition.setText("");
				position(condition, stmt, lines);
			}
			loop.setCondition(condition);
			loop.setLoopStmt(stmtBlock((dm_lst_t) ctl.branches.start.data, stmt, lines));
			object = loop;
		} else {
			SubStatement sub = new SubStatement();
			sub.setStmtType(stmt.stmt_type);
			object = sub;
		}
		// Text is set before position so position keeps it; for a block this also replaces the
		// block node's text with the statement's.
		object.setText(stmt.toString());
		position(object, stmt, lines);
		return object;
	}

	private static Condition condition(OMG exp, Lines lines) {
		Condition condition = new Condition();
		condition.setText(exp.toString());
		position(condition, exp, lines);
		return condition;
	}

	private static void position(OMGObject object, OMG node, Lines lines) {
		object.setPositions(lines.at(node.startOffset), lines.at(node.endOffset));
		// Text is filled only when absent, so a caller that set its own text first keeps it.
		if (object.getText() == null) {
			object.setText(node.toString());
		}
	}

	// ------------------------------------------------------------------ created objects and queries

	/**
	 * The objects a parsed statement creates (tables with their columns, views with their query,
	 * synonyms, programs), for the content assist; null for none.
	 */
	public static List<OMGObject> getCreateObject(npar_root_t root) {
		// Only a root holding a statement can create something; an anonymous block gives null.
		if (root == null || !(root.single instanceof npar_stmt_t)) {
			return null;
		}
		npar_stmt_t stmt = (npar_stmt_t) root.single;
		npar_stmt_t.npar_stmt_struct$info info = stmt.info;
		List<OMGObject> list = new ArrayList<OMGObject>();
		// Only procedures and packages need line positions; for them Lines is built over the
		// statement's own text.
		Lines lines = null;
		if (info.create_table_stmt != null) {
			npar_create_table_t create = info.create_table_stmt;
			OMGTable table = new OMGTable();
			String[] names = extractFullName(create.full_tv_name.qualified_name);
			table.setSchema(names[0]);
			table.setName(names[1]);
			table.setType(DBObjectType.TABLE);
			// An explicit column list wins; CREATE TABLE AS query takes the query's columns, named
			// by alias when there is one, so SELECT x AS y gives a column y.
			if (create.column_list != null) {
				for (dm_lst_node_t node = create.column_list.start; node != null; node = node.next) {
					npar_column_def_t def = (npar_column_def_t) node.data;
					OMGColumn column = new OMGColumn();
					column.setName(def.name);
					column.setDataType(def.datatype.toString());
					column.setTable(names[1]);
					column.setSchema(names[0]);
					column.setType(DBObjectType.COLUMN);
					table.getColumnList().add(column);
				}
			} else if (create.query != null) {
				for (OMGColumn column : query(create.query).getColumnList()) {
					OMGColumn own = new OMGColumn();
					own.setName(column.getAlias() != null ? column.getAlias() : column.getName());
					own.setTable(names[1]);
					own.setSchema(names[0]);
					own.setType(DBObjectType.COLUMN);
					table.getColumnList().add(own);
				}
			}
			list.add(table);
		} else if (info.create_view_stmt != null) {
			npar_create_view_t create = info.create_view_stmt;
			OMGView view = new OMGView();
			String[] names = extractFullName(create.full_tv_name.qualified_name);
			view.setSchema(names[0]);
			view.setName(names[1]);
			view.setType(DBObjectType.VIEW);
			OMGQuery query = query(create.query);
			if (create.column_list != null) {
				int i = 0;
				// View column names become aliases of the query columns by position; surplus names
				// on either side are ignored, so three names over a two-column query set two
				// aliases.
				for (dm_lst_node_t node = create.column_list.start; node != null && i < query.getColumnList().size(); node = node.next, i++) {
					query.getColumnList().get(i).setAlias(node.data.toString());
				}
			}
			view.setQueryObject(query);
			list.add(view);
		} else if (info.create_synonym_stmt != null) {
			npar_create_synonym_t create = info.create_synonym_stmt;
			OMGSynonym synonym = new OMGSynonym();
			String[] names = extractFullName(create.name);
			// A public synonym gets no schema even when its name is qualified.
			synonym.setSchema(create.is_public ? null : names[0]);
			synonym.setName(names[1]);
			synonym.setType(create.is_public ? DBObjectType.PUBLIC_SYNONYM : DBObjectType.SCH_SYNONYM);
			String[] related = extractFullName(create.object_name);
			synonym.setRelatedSchemaName(related[0]);
			synonym.setRelatedObjectName(related[1]);
			list.add(synonym);
		} else if (info.cpkg_def_pro_stmt != null) {
			lines = new Lines(stmt.toString());
			list.add(procedure(info.cpkg_def_pro_stmt, lines));
		} else if (info.create_package_stmt != null) {
			lines = new Lines(stmt.toString());
			list.add(pkg(info.create_package_stmt, lines));
		} else if (stmt.stmt_type == npar_stmt_t.CREATE_CLASS && info.object_name != null) {
			OMGObject type = new OMGObject();
			String[] names = extractFullName(info.object_name);
			type.setSchema(names[0]);
			type.setName(names[1]);
			type.setType(DBObjectType.TYPE);
			list.add(type);
		}
		// An empty result is returned as null, not as an empty list.
		return list.isEmpty() ? null : list;
	}

	/** The columns and tables of a query text, or null when it does not parse as a query. */
	public static OMGQuery getQueryObject(String subQuery) {
		if (subQuery == null) {
			return null;
		}
		String text = subQuery.trim();
		// Strips any number of enclosing parentheses: "((SELECT 1 FROM T))" becomes "SELECT 1 FROM
		// T".
		while (text.startsWith("(") && text.endsWith(")")) {
			text = text.substring(1, text.length() - 1).trim();
		}
		// Parsed with caseSensitive true and no excluded reserved words.
		SQLInfo info = parseSql(text);
		if (info.getNparRoot() == null || !(info.getNparRoot().single instanceof npar_stmt_t)) {
			return null;
		}
		npar_select_stmt_t select = ((npar_stmt_t) info.getNparRoot().single).info.select_stmt;
		return select == null ? null : query(select);
	}

	private static OMGQuery query(npar_select_stmt_t select) {
		OMGQuery query = new OMGQuery();
		// Only the first query expression is read; for UNION and similar operators its columns
		// name the result.
		npar_query_exp_t exp = select.firstQuery();
		if (exp == null) {
			return query;
		}
		for (dm_lst_node_t node = exp.select_item_list.start; node != null; node = node.next) {
			npar_select_item_t item = (npar_select_item_t) node.data;
			OMGColumn column = new OMGColumn();
			column.setType(DBObjectType.COLUMN);
			npar_exp_t value = item.exp;
			String text = value.toString().trim();
			// A plain reference takes name, table and schema from its last three parts, so S.T.C
			// sets schema S, table T, name C; any other expression is named by its trimmed text.
			if (value.name != null) {
				String[] parts = new String[value.name.size()];
				int i = 0;
				for (dm_lst_node_t part = value.name.start; part != null; part = part.next) {
					parts[i++] = part.data.toString();
				}
				column.setName(parts[parts.length - 1]);
				if (parts.length > 1) {
					column.setTable(parts[parts.length - 2]);
				}
				if (parts.length > 2) {
					column.setSchema(parts[parts.length - 3]);
				}
			} else {
				column.setName(text);
			}
			column.setAlias(item.alias);
			query.getColumnList().add(column);
		}
		if (exp.from_clause_null != null) {
			for (dm_lst_node_t node = exp.from_clause_null.start; node != null; node = node.next) {
				// FROM entries may be plain tables or joins; addTables flattens joins into the
				// table list.
				addTables(query, node.data);
			}
		}
		return query;
	}

	private static void addTables(OMGQuery query, Object tv) {
		if (tv instanceof npar_joined_table_t) {
			npar_joined_table_t join = (npar_joined_table_t) tv;
			// Recursing on both sides handles chained joins, since the left side may itself be a
			// join.
			addTables(query, join.from_tv.data);
			addTables(query, join.from_tv2.data);
		} else if (tv instanceof npar_normal_tv_t) {
			npar_normal_tv_t normal = (npar_normal_tv_t) tv;
			OMGTable table = new OMGTable();
			table.setType(DBObjectType.TABLE);
			// A derived table has no name, so only its alias is recorded.
			if (normal.full_tv_name != null) {
				String[] names = extractFullName(normal.full_tv_name.qualified_name);
				table.setSchema(names[0]);
				table.setName(names[1]);
			}
			table.setAlias(normal.alias_name == null ? null : normal.alias_name.toString());
			query.getTableList().add(table);
		}
	}

	/**
	 * Line and column of offsets in a text.
	 */
	private static class Lines {
		private final String text;

		Lines(String text) {
			this.text = text;
		}

		Position at(int offset) {
			int line = 0;
			int col = 0;
			// The offset is clamped into 0..length for the scan, but the returned Position keeps
			// the original offset. Each call rescans from the start, so cost grows with the
			// offset.
			int end = Math.max(0, Math.min(offset, text.length()));
			for (int i = 0; i < end; i++) {
				char c = text.charAt(i);
				if (c == '\n' || c == '\u2029' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
					line++;
					col = 0;
				} else if (c != '\r') {
					col++;
				}
			}
			return new Position(line, col, offset, "", "");
		}
	}
}
