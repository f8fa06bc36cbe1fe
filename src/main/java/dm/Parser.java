/*
 * Turns one SQL statement or PL/SQL block into a tree of dm.npar nodes by recursive descent over
 * the token list that parse() gets from Lexer.tokenize. All rule methods share that list and the
 * cursor pos. Each rule reads from pos and advances it, and takes a node's source span from
 * startOffset() before reading and lastEnd() after. Nested rules push a state and node on yystack
 * and pop it in a finally block, so the stack mirrors the rules being read, even when a
 * ParseException unwinds them. mark() and error() hand that stack to the content assist handler
 * once the cursor has reached the end of the text. Expressions are checked but not built into
 * trees, and statements with no rule of their own are skipped to their end by otherStmt().
 */
package dm;

import dm.lexer.Lexer;
import dm.lexer.Position;
import dm.lexer.Token;
import dm.npar.npar_alias_t;
import dm.npar.npar_arch_spec_t;
import dm.npar.npar_assign_t;
import dm.npar.npar_backup_stmt_t;
import dm.npar.npar_block_t;
import dm.npar.npar_column_def_t;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_create_package_t;
import dm.npar.npar_create_synonym_t;
import dm.npar.npar_create_table_t;
import dm.npar.npar_create_view_t;
import dm.npar.npar_ctl_stmt_t;
import dm.npar.npar_cursor_decl_t;
import dm.npar.npar_datatype_t;
import dm.npar.npar_decl_plsql_type_t;
import dm.npar.npar_decl_stmt_t;
import dm.npar.npar_decl_var_t;
import dm.npar.npar_delete_stmt_t;
import dm.npar.npar_exception_handler_t;
import dm.npar.npar_exp_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_insert_stmt_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_param_def_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_root_t;
import dm.npar.npar_select_item_t;
import dm.npar.npar_select_stmt_t;
import dm.npar.npar_stmt_t;
import dm.npar.npar_update_stmt_t;
import dm.parse.ParseException;
import dm.parse.ParserStates;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recursive-descent parser of one SQL statement or PL/SQL block into a parse tree (dm.npar).
 * It reads queries, DML, CREATE TABLE/VIEW/SYNONYM/PROCEDURE/FUNCTION/PACKAGE/CLASS/TRIGGER,
 * PL/SQL blocks with their declarations and control statements, and BACKUP; any other statement
 * is read up to its end without a tree of its parts. The states it passes through are kept on
 * a YYStack for the content assist.
 */
public class Parser {

	/** Parse options. */
	public static class Lpca {
		/** 1: names may be written in square brackets, [name] */
		public int ms_parse_permit;
	}

	/**
	 * Words that isName() refuses as names; the check upper-cases the token text first, so case
	 * does not matter. Each parser works on its own copy, so exclusions made on one parser do not
	 * reach the others.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("ALL", "ALTER", "AND", "ANY", "AS",
			"ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CHECK", "CONNECT", "CONSTRAINT", "CREATE", "CROSS", "CURSOR",
			"DECLARE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "ELSIF", "END", "EXCEPT", "EXCEPTION",
			"EXISTS", "FOR", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "IF", "IN", "INNER", "INSERT", "INTERSECT",
			"INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "LOOP", "MINUS", "NATURAL", "NOT", "NULL", "ON", "OR", "ORDER",
			"OUTER", "PRIMARY", "PROCEDURE", "FUNCTION", "RETURN", "RIGHT", "SELECT", "SET", "START", "THEN", "UNION",
			"UNIQUE", "UPDATE", "USING", "VALUES", "WHEN", "WHERE", "WHILE", "WITH"));

	/**
	 * Extra words that may follow a type name in datatype() or a typed literal in primary(), as in
	 * DOUBLE PRECISION, TIMESTAMP WITH TIME ZONE or INTERVAL YEAR TO MONTH.
	 */
	private static final Set<String> TYPE_WORDS = new HashSet<String>(Arrays.asList("PRECISION", "VARYING", "WITH",
			"WITHOUT", "LOCAL", "TIME", "ZONE", "TO", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "RAW"));

	/**
	 * Never null: a null text becomes an empty string, which parse() rejects as an empty
	 * statement.
	 */
	private final String sql;
	private final Lpca lpca = new Lpca();
	/**
	 * A per-instance copy of RESERVED, so setExcludeReservedWords can remove words without
	 * touching the shared set.
	 */
	private final Set<String> reserved = new HashSet<String>(RESERVED);
	/**
	 * 1 makes identifier() and anyName() upper-case unquoted words; any other value keeps them as
	 * written.
	 */
	private int ini_global_str_case_sensitive = 1;
	/**
	 * Replaced and rewound on each parse() call; every rule reads tokens.get(pos) through
	 * peek()/next() and moves pos forward.
	 */
	private List<Token> tokens;
	private int pos;
	/**
	 * Holds one entry per rule being read, as pushed by push(); every push in this class has a pop
	 * in a finally block, so the height after parse() is what it was before.
	 */
	private final YYStack yystack = new YYStack();
	private SqlAssistantNparHandler assistant;

	public Parser(String sql) {
		this.sql = sql == null ? "" : sql;
	}

	public Lpca getLpca() {
		return lpca;
	}

	/**
	 * The states and values of the parse: while parsing, the current ones; after a parse that
	 * reached the end of the text with a content assist handler set, those at the end.
	 */
	public YYStack getYystack() {
		// Once the handler has kept a stack from the moment the end of the text was reached, that
		// stack is returned in place of the live one, which by then has been unwound.
		if (assistant != null && assistant.getEndStack() != null) {
			return assistant.getEndStack();
		}
		return yystack;
	}

	/** Words that are not reserved here and may be used as names. */
	public void setExcludeReservedWords(String[] words) {
		// Null entries are skipped, and the rest are trimmed and upper-cased, because isName()
		// looks up the upper-cased token text.
		for (String word : words) {
			if (word != null) {
				reserved.remove(word.trim().toUpperCase());
			}
		}
	}

	/** 1: names written without quotes are upper case (the default); 0: kept as written. */
	public void setIni_global_str_case_sensitive(int value) {
		this.ini_global_str_case_sensitive = value;
	}

	/** Called by the content assist handler that watches this parser. */
	public void setAssistant(SqlAssistantNparHandler assistant) {
		this.assistant = assistant;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Parses the text: one statement or block, optionally closed by ';' and '/'.
	 * @throws ParseException at the first token that does not fit, or at the end of an incomplete text
	 */
	public npar_root_t parse() throws ParseException {
		// Tokenizing happens on each call, so one parser can parse its text again; pos is reset to
		// the first token.
		tokens = Lexer.tokenize(sql);
		pos = 0;
		npar_root_t root = new npar_root_t();
		// The root entry stays at the bottom of the stack for the whole parse and is popped in the
		// finally block.
		push(ParserStates.STMT, root);
		try {
			Token first = peek();
			if (first == null) {
				// The lexer returned no tokens, so there is nothing to parse.
				throw error("empty statement");
			}
			// false means top level: here a leading '(' starts a query, and statements that only
			// PL/SQL allows fall through to otherStmt().
			npar_stmt_t stmt = statement(false);
			// A block is stored directly as the root's single node and becomes the child of the
			// root; any other statement is stored as the statement node itself.
			if (stmt.stmt_type == npar_stmt_t.BLOCK) {
				root.type = npar_root_t.TYPE_BLOCK;
				root.single = stmt.info.block;
				stmt.info.block.setParentObj(root);
			} else {
				root.type = npar_root_t.TYPE_STMT;
				root.single = stmt;
				stmt.setParentObj(root);
			}
			// A trailing ';' and then a '/' are each optional, and only in this order, as in
			// "BEGIN NULL; END;" followed by "/".
			acceptSym(";");
			acceptSym("/");
			// Any token still left after the statement and its terminators fails the parse.
			if (peek() != null) {
				throw error("unexpected text after the statement");
			}
			// The root span runs from the first token to the end of the text, so anything after
			// the last token is included.
			root.setSource(sql, first.offset, sql.length());
			return root;
		} finally {
			pop();
		}
	}

	// ------------------------------------------------------------------ tokens

	private Token peek() {
		// Returns null past the last token; every rule treats null as the end of the text.
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private Token peekAt(int ahead) {
		return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : null;
	}

	/**
	 * Unlike peek(), reading past the end throws, so loops that call next() until some token
	 * appears cannot run off the end.
	 */
	private Token next() throws ParseException {
		Token t = peek();
		if (t == null) {
			throw error("unexpected end of text");
		}
		pos++;
		return t;
	}

	/**
	 * Only unquoted words count as keywords, and they are compared ignoring case; a quoted
	 * identifier never matches.
	 */
	private boolean isKw(String word) {
		Token t = peek();
		return t != null && t.type == Token.IDENT && t.text.equalsIgnoreCase(word);
	}

	private boolean isKwAt(int ahead, String word) {
		Token t = peekAt(ahead);
		return t != null && t.type == Token.IDENT && t.text.equalsIgnoreCase(word);
	}

	private boolean acceptKw(String word) {
		if (isKw(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expectKw(String word) throws ParseException {
		if (!acceptKw(word)) {
			throw error(word + " expected");
		}
	}

	/**
	 * Symbols compare exactly; a multi-character symbol such as ":=" matches only if the lexer
	 * returned it as one token.
	 */
	private boolean isSym(String symbol) {
		Token t = peek();
		return t != null && t.type == Token.SYMBOL && t.text.equals(symbol);
	}

	private boolean acceptSym(String symbol) {
		if (isSym(symbol)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expectSym(String symbol) throws ParseException {
		if (!acceptSym(symbol)) {
			throw error("'" + symbol + "' expected");
		}
	}

	/**
	 * The end of the last consumed token, or 0 before any token was read; each node uses it as the
	 * end of its source span.
	 */
	private int lastEnd() {
		return pos == 0 ? 0 : tokens.get(pos - 1).end;
	}

	/**
	 * The offset of the next token, or the text length at the end, so a node begun at the end of
	 * the text starts at sql.length().
	 */
	private int startOffset() {
		Token t = pos < tokens.size() ? tokens.get(pos) : null;
		return t == null ? sql.length() : t.offset;
	}

	private ParseException error(String message) {
		// Reaching the end of the text while a rule still expects more means the cursor sits
		// there, so the handler gets the stack as it stands before the exception unwinds it.
		if (assistant != null && pos >= tokens.size()) {
			assistant.endReached(yystack);
		}
		Token t = pos < tokens.size() ? tokens.get(pos) : null;
		Token last = pos > 0 ? tokens.get(pos - 1) : null;
		Position position;
		// At the end of the text the position is placed just after the last token. For example, if
		// "FROM" is last at column c, the error is at column c + 4, with the offset at the text
		// length and an empty token text.
		if (t == null) {
			int line = last == null ? 0 : last.line;
			int col = last == null ? 0 : last.col + last.text.length();
			position = new Position(line, col, sql.length(), "", last == null ? "" : last.text.toUpperCase());
		} else {
			position = new Position(t.line, t.col, t.offset, t.text, last == null ? "" : last.text.toUpperCase());
		}
		return new ParseException(message, position);
	}

	private Position position(int offset) {
		int line = 0;
		int col = 0;
		for (int i = 0; i < offset && i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\n' || c == '\u2029' || (c == '\r' && (i + 1 >= sql.length() || sql.charAt(i + 1) != '\n'))) {
				line++;
				col = 0;
			} else if (c != '\r') {
				col++;
			}
		}
		return new Position(line, col, offset, "", "");
	}

	private void push(int state, Object value) {
		yystack.push(state, value);
	}

	private void pop() {
		yystack.pop();
	}

	/** Tells the assist handler which state the parser stands in when the text ends here. */
	private void mark(int state) {
		// Does something only when every token has been read. It pushes the given state so the
		// handler sees where the text stopped, then pops it again, so the stack is unchanged for
		// the caller.
		if (assistant != null && pos >= tokens.size()) {
			push(state, null);
			assistant.endReached(yystack);
			pop();
		}
	}

	// ------------------------------------------------------------------ names

	private boolean isName(Token t) {
		if (t == null) {
			return false;
		}
		// Quoted identifiers are names even when their text is a reserved word.
		if (t.type == Token.QUOTED_IDENT) {
			return true;
		}
		// '[' starts a name only when ms_parse_permit is 1; identifier() then reads up to the
		// matching ']'.
		if (t.type == Token.SYMBOL && t.text.equals("[") && lpca.ms_parse_permit == 1) {
			return true;
		}
		// Numbers, strings and other symbols are never names.
		return t.type == Token.IDENT && !reserved.contains(t.text.toUpperCase());
	}

	/** A name; a word written without quotes is upper-cased when names are case sensitive. */
	private String identifier() throws ParseException {
		Token t = peek();
		if (!isName(t)) {
			throw error("name expected");
		}
		pos++;
		// A quoted identifier keeps its case whatever ini_global_str_case_sensitive says; its text
		// comes from Token.name().
		if (t.type == Token.QUOTED_IDENT) {
			return t.name();
		}
		if (t.type == Token.SYMBOL) {
			// Joins the text of every token up to ']' with nothing between them, then skips the
			// ']'. If the text ends first, next() throws "unexpected end of text".
			StringBuilder sb = new StringBuilder();
			while (!isSym("]")) {
				sb.append(next().text);
			}
			pos++;
			return sb.toString();
		}
		// With the default value 1, "emp" becomes "EMP".
		return ini_global_str_case_sensitive == 1 ? t.text.toUpperCase() : t.text;
	}

	/** Any word, reserved or not, as a name (after a dot, where no keyword can stand). */
	private String anyName() throws ParseException {
		Token t = peek();
		// After a dot a reserved word such as END or SELECT is taken as a name part; quoted and
		// bracketed names still go through identifier().
		if (t != null && t.type == Token.IDENT) {
			pos++;
			return ini_global_str_case_sensitive == 1 ? t.text.toUpperCase() : t.text;
		}
		return identifier();
	}

	/**
	 * name {. name}: the parts, as strings. partial is put on the stack while the parts are read,
	 * so the assist can see what was written before the cursor.
	 */
	private dm_lst_t qualifiedName(Object partial) throws ParseException {
		dm_lst_t parts = new dm_lst_t();
		// The parts list is attached to the partial node before any part is read, so the assist
		// handler can see the parts already written when the text ends inside the name.
		if (partial instanceof npar_full_tv_name_t) {
			((npar_full_tv_name_t) partial).qualified_name = parts;
		} else if (partial instanceof npar_exp_t) {
			((npar_exp_t) partial).name = parts;
		}
		// Pushes partial under the state that yystack.stateAt(0) gives when height is not
		// negative, otherwise STMT, so the assist sees the name in the context of the enclosing
		// rule.
		push(yystack.height >= 0 ? yystack.stateAt(0) : ParserStates.STMT, partial);
		try {
			parts.add(identifier());
			// Each '.' must be followed by another part: "s.t" gives ["S", "T"] with the default
			// case setting, and "s." at the end of the text fails in identifier().
			while (isSym(".") ) {
				pos++;
				parts.add(anyName());
			}
		} finally {
			pop();
		}
		return parts;
	}

	private npar_full_tv_name_t fullTvName() throws ParseException {
		int start = startOffset();
		npar_full_tv_name_t name = new npar_full_tv_name_t();
		qualifiedName(name);
		name.qualified_name.setParentObj(name);
		// The span covers all the name's parts and dots.
		name.setSource(sql, start, lastEnd());
		return name;
	}

	/** An alias: AS name, or a name that is not a keyword. */
	private npar_alias_t alias() throws ParseException {
		int start = startOffset();
		npar_alias_t alias = null;
		// type 1 marks the AS form; a bare alias leaves type as the class sets it.
		if (acceptKw("AS")) {
			alias = new npar_alias_t();
			alias.type = 1;
			alias.par_LT_IDENTIFIER = identifier();
		} else if (isName(peek()) && !isKw("PARTITION")) {
			alias = new npar_alias_t();
			alias.par_LT_IDENTIFIER = identifier();
		}
		if (alias != null) {
			alias.setSource(sql, start, lastEnd());
		}
		// Null when no alias follows; callers store the null as it is.
		return alias;
	}

	// ------------------------------------------------------------------ statements

	/**
	 * One statement. In PL/SQL (plsql true) the statements of a block are read as well; outside
	 * it only SQL statements and blocks.
	 */
	private npar_stmt_t statement(boolean plsql) throws ParseException {
		npar_stmt_t stmt = new npar_stmt_t();
		int start = startOffset();
		// The start position is computed from the text, because the assist and callers need line
		// and column, not just an offset.
		stmt.startPosition = position(start);
		Token t = peek();
		if (t == null) {
			throw error("statement expected");
		}
		// Words are upper-cased for the checks below; symbols and quoted names keep their text, so
		// "(" compares directly.
		String w = t.type == Token.IDENT ? t.text.toUpperCase() : t.text;
		// Inside PL/SQL a leading '(' is not taken as a query; it reaches plsqlStatement(), which
		// skips it as an unknown statement.
		if (w.equals("SELECT") || w.equals("WITH") || (w.equals("(") && !plsql)) {
			stmt.stmt_type = npar_stmt_t.SELECT;
			stmt.info.select_stmt = selectStmt();
		} else if (w.equals("INSERT")) {
			stmt.stmt_type = npar_stmt_t.INSERT;
			stmt.info.insert_stmt = insertStmt();
		} else if (w.equals("UPDATE")) {
			stmt.stmt_type = npar_stmt_t.UPDATE;
			stmt.info.update_stmt = updateStmt();
		} else if (w.equals("DELETE")) {
			stmt.stmt_type = npar_stmt_t.DELETE;
			stmt.info.delete_stmt = deleteStmt();
		} else if (w.equals("CREATE")) {
			createStmt(stmt);
		} else if (w.equals("DECLARE") || w.equals("BEGIN") || (w.equals("<") && isSymAt(1, "<"))) {
			stmt.stmt_type = npar_stmt_t.BLOCK;
			stmt.info.block = block(true);
		} else if (w.equals("CALL") || w.equals("EXEC")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.CALL;
			// CALL and EXEC share one rule; the called expression is read under the CALL state for
			// the assist.
			push(ParserStates.CALL, stmt);
			try {
				stmt.info.exec_stmt = expression();
			} finally {
				pop();
			}
		} else if (w.equals("BACKUP")) {
			stmt.stmt_type = npar_stmt_t.BACKUP;
			stmt.info.backup_stmt = backupStmt();
		} else if (w.equals("DROP")) {
			dropStmt(stmt);
		} else if (w.equals("SET") && isKwAt(1, "SCHEMA")) {
			pos += 2;
			push(ParserStates.SET_SCHEMA, stmt);
			try {
				identifier();
			} finally {
				pop();
			}
		} else if ((w.equals("ALTER") || w.equals("TRUNCATE")) && isKwAt(1, "TABLE")) {
			pos += 2;
			push(ParserStates.TABLE_NAME, stmt);
			try {
				fullTvName();
			} finally {
				pop();
			}
			otherStmt(plsql);
		} else if (plsql) {
			plsqlStatement(stmt, w);
		} else {
			// At top level an unknown statement must at least start with a word; a stray symbol is
			// an error.
			if (t.type != Token.IDENT) {
				throw error("statement expected");
			}
			otherStmt(false);
		}
		stmt.setSource(sql, start, lastEnd());
		// The end position is at the end of the last token read, which does not include the ';'
		// that closes the statement.
		stmt.endPosition = position(lastEnd());
		return stmt;
	}

	private boolean isSymAt(int ahead, String symbol) {
		Token t = peekAt(ahead);
		return t != null && t.type == Token.SYMBOL && t.text.equals(symbol);
	}

	/** A statement read to its end (';' outside brackets, or the end of the text). */
	private void otherStmt(boolean plsql) throws ParseException {
		// Counts bracket depth so that a ';' or a PL/SQL keyword inside brackets does not end the
		// statement. The token that stops the scan is not consumed, and an unbalanced ')' or a
		// bracket still open at the end of the text is an error.
		int depth = 0;
		while (true) {
			Token t = peek();
			if (t == null) {
				if (depth > 0) {
					throw error("')' expected");
				}
				return;
			}
			if (t.type == Token.UNTERMINATED) {
				throw error("unterminated string");
			}
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				if (depth == 0) {
					throw error("unexpected ')'");
				}
				depth--;
			} else if (t.is(";") && depth == 0) {
				return;
			} else if (plsql && depth == 0 && (t.is("END") || t.is("ELSE") || t.is("ELSIF") || t.is("WHEN") || t.is("EXCEPTION"))) {
				return;
			}
			pos++;
		}
	}

	private void plsqlStatement(npar_stmt_t stmt, String w) throws ParseException {
		if (w.equals("IF")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.IF;
			// conditions and branches run in parallel, and an ELSE branch has no condition. For
			// "IF a THEN x; ELSIF b THEN y; ELSE z; END IF" the result is conditions [a, b] and
			// branches [x, y, z].
			npar_ctl_stmt_t ctl = newCtl(stmt);
			ctl.conditions.add(condition());
			expectKw("THEN");
			ctl.branches.add(stmtList(ctl));
			while (true) {
				// ELSE IF is read like ELSIF: "(pos += 2) > 0" consumes both words inside the test
				// and is always true.
				if (acceptKw("ELSIF") || (isKw("ELSE") && isKwAt(1, "IF") && (pos += 2) > 0)) {
					ctl.conditions.add(condition());
					expectKw("THEN");
					ctl.branches.add(stmtList(ctl));
				} else if (acceptKw("ELSE")) {
					ctl.branches.add(stmtList(ctl));
				} else {
					break;
				}
			}
			expectKw("END");
			expectKw("IF");
		} else if (w.equals("LOOP") || w.equals("WHILE") || w.equals("FOR")) {
			pos++;
			npar_ctl_stmt_t ctl = newCtl(stmt);
			if (w.equals("WHILE")) {
				stmt.stmt_type = npar_stmt_t.WHILE;
				ctl.conditions.add(condition());
			} else if (w.equals("FOR")) {
				stmt.stmt_type = npar_stmt_t.FOR;
				// A FOR header is stored as an empty expression node whose span runs from the loop
				// variable to the end of the range, so the loop variable, the range and the query
				// are not stored separately.
				int start = startOffset();
				identifier();
				expectKw("IN");
				acceptKw("REVERSE");
				// Only a '(' followed by SELECT or WITH is a cursor loop over a query; any other
				// '(' starts a range expression.
				if (isSym("(") && (isKwAt(1, "SELECT") || isKwAt(1, "WITH"))) {
					pos++;
					selectStmt();
					expectSym(")");
				} else {
					expression();
					// The range operator is accepted either as one ".." token or as two '.'
					// tokens, whichever the lexer produced.
					if (acceptSym("..") || (acceptSym(".") && acceptSym("."))) {
						expression();
					}
				}
				npar_exp_t header = new npar_exp_t();
				header.setSource(sql, start, lastEnd());
				ctl.conditions.add(header);
			} else {
				stmt.stmt_type = npar_stmt_t.LOOP;
			}
			expectKw("LOOP");
			ctl.branches.add(stmtList(ctl));
			expectKw("END");
			expectKw("LOOP");
			// An optional label after END LOOP.
			if (isName(peek())) {
				identifier();
			}
		} else if (w.equals("CASE")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.IF;
			// A CASE statement is stored as an IF: each WHEN adds one condition and one branch,
			// and ELSE adds a branch with no condition. The selector expression is not stored.
			npar_ctl_stmt_t ctl = newCtl(stmt);
			npar_exp_t selector = isKw("WHEN") ? null : expression();
			while (acceptKw("WHEN")) {
				npar_exp_t condition = selector == null ? condition() : expression();
				ctl.conditions.add(condition);
				expectKw("THEN");
				ctl.branches.add(stmtList(ctl));
			}
			if (acceptKw("ELSE")) {
				ctl.branches.add(stmtList(ctl));
			}
			expectKw("END");
			expectKw("CASE");
		} else if (w.equals("RETURN")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.RETURN;
			// The return value is optional, so it is read only when neither ';' nor the end of the
			// text follows.
			if (!isSym(";") && peek() != null) {
				expression();
			}
		} else if (w.equals("NULL")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.NULL;
		} else if (w.equals("EXIT") || w.equals("CONTINUE")) {
			pos++;
			// EXIT and CONTINUE share one statement type; both may take a label and a WHEN
			// condition.
			stmt.stmt_type = npar_stmt_t.EXIT;
			if (isName(peek())) {
				identifier();
			}
			if (acceptKw("WHEN")) {
				condition();
			}
		} else if (w.equals("RAISE")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.RAISE;
			if (isName(peek())) {
				qualifiedName(null);
			}
		} else if (w.equals("GOTO")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.GOTO;
			identifier();
		} else if (w.equals("OPEN") || w.equals("FETCH") || w.equals("CLOSE")) {
			pos++;
			stmt.stmt_type = w.equals("OPEN") ? npar_stmt_t.OPEN : w.equals("FETCH") ? npar_stmt_t.FETCH : npar_stmt_t.CLOSE;
			identifier();
			// Cursor arguments are read only for OPEN, in brackets.
			if (stmt.stmt_type == npar_stmt_t.OPEN && isSym("(")) {
				pos++;
				expList(ParserStates.EXP);
				expectSym(")");
			}
			// OPEN ... FOR takes either a query or an expression that yields the query text.
			if (stmt.stmt_type == npar_stmt_t.OPEN && acceptKw("FOR")) {
				if (isKw("SELECT") || isKw("WITH")) {
					selectStmt();
				} else {
					expression();
				}
			} else if (stmt.stmt_type == npar_stmt_t.FETCH) {
				// BULK and COLLECT are each optional and checked one by one; INTO is required for
				// FETCH.
				acceptKw("BULK");
				acceptKw("COLLECT");
				expectKw("INTO");
				expList(ParserStates.EXP);
			}
		} else if (w.equals("EXECUTE") && isKwAt(1, "IMMEDIATE")) {
			pos += 2;
			stmt.stmt_type = npar_stmt_t.EXECUTE;
			stmt.info.exec_stmt = expression();
			if (acceptKw("INTO")) {
				expList(ParserStates.EXP);
			}
			if (acceptKw("USING")) {
				// Each bind value may be preceded by the IN and OUT mode words, in that order.
				do {
					acceptKw("IN");
					acceptKw("OUT");
					expression();
				} while (acceptSym(","));
			}
		} else if (w.equals("COMMIT") || w.equals("ROLLBACK")) {
			stmt.stmt_type = w.equals("COMMIT") ? npar_stmt_t.COMMIT : npar_stmt_t.ROLLBACK;
			pos++;
			// The rest of COMMIT or ROLLBACK, such as WORK or TO a savepoint, is skipped.
			otherStmt(true);
		} else if (w.equals("PRINT")) {
			pos++;
			stmt.stmt_type = npar_stmt_t.CALL;
			stmt.info.exec_stmt = expression();
		} else if (isName(peek())) {
			int start = startOffset();
			// The target is read under PLSQL_STMT so the assist knows a statement starts here.
			push(ParserStates.PLSQL_STMT, stmt);
			npar_exp_t target;
			try {
				// primary() reads a plain name or a call, so the target of "x := 1" and a bare
				// "p(1)" both come out of it.
				target = primary();
			} finally {
				pop();
			}
			// Both ":=" and "=" count as assignment; the target node becomes e1 and the value e2.
			if (acceptSym(":=") || acceptSym("=")) {
				stmt.stmt_type = npar_stmt_t.ASSIGN;
				npar_assign_t assign = new npar_assign_t();
				assign.e1 = target;
				assign.e2 = expression();
				assign.setSource(sql, start, lastEnd());
				target.setParentObj(assign);
				assign.e2.setParentObj(assign);
				stmt.info.assign = assign;
			} else if (peek() == null || isSym(";")) {
				stmt.stmt_type = npar_stmt_t.CALL;
				stmt.info.exec_stmt = target;
			} else {
				// a statement this parser has no rule for (FORALL, PIPE ROW, ...): read to its end
				otherStmt(true);
			}
		} else {
			otherStmt(true);
			// The scan must consume at least one token; a lone ';' leaves lastEnd() at or before
			// the start offset and is rejected.
			if (lastEnd() <= stmt.startPosition.getOffset()) {
				throw error("statement expected");
			}
		}
	}

	private npar_ctl_stmt_t newCtl(npar_stmt_t stmt) {
		npar_ctl_stmt_t ctl = new npar_ctl_stmt_t();
		ctl.conditions = new dm_lst_t(ctl);
		ctl.branches = new dm_lst_t(ctl);
		// Both lists are owned by the control node, which becomes the child of the statement.
		ctl.setParentObj(stmt);
		stmt.info.ctl_stmt = ctl;
		return ctl;
	}

	/**
	 * Statements each closed by ';', up to END, ELSE, ELSIF, WHEN or EXCEPTION (not read).
	 */
	private dm_lst_t stmtList(Object parent) throws ParseException {
		dm_lst_t list = new dm_lst_t(parent);
		// The list is on the stack while it is read, so the assist sees a statement list at the
		// end of the text.
		push(ParserStates.PLSQL_STMT, list);
		try {
			while (true) {
				Token t = peek();
				if (t == null) {
					throw error("END expected");
				}
				// These words end the list and are not consumed; the caller decides which one it
				// expects.
				if (t.is("END") || t.is("ELSE") || t.is("ELSIF") || t.is("WHEN") || t.is("EXCEPTION")) {
					break;
				}
				// A "<<label>>" between statements is read and not stored.
				if (t.is("<") && isSymAt(1, "<")) {
					pos += 2;
					identifier();
					expectSym(">");
					expectSym(">");
					continue;
				}
				npar_stmt_t stmt = statement(true);
				list.add(stmt);
				// Every statement in a list must end with ';', including the last one before END.
				expectSym(";");
			}
		} finally {
			pop();
		}
		return list;
	}

	/**
	 * [DECLARE declarations] BEGIN statements [EXCEPTION handlers] END [name]. With
	 * declareKeyword false the declarations come without DECLARE (a procedure after AS/IS).
	 */
	private npar_block_t block(boolean declareKeyword) throws ParseException {
		npar_block_t block = new npar_block_t();
		int start = startOffset();
		// A leading '<' means a "<<label>>"; the two '<' tokens are skipped together.
		if (isSym("<")) {
			pos += 2;
			identifier();
			expectSym(">");
			expectSym(">");
		}
		// The declaration list exists even when it is empty, so callers need not check for null.
		block.decl_stmt_lst = new dm_lst_t(block);
		// With declareKeyword false the declarations are read without a DECLARE word, as in a
		// procedure body after AS or IS.
		if (!declareKeyword || acceptKw("DECLARE")) {
			declarations(block.decl_stmt_lst, false);
		}
		expectKw("BEGIN");
		blockBody(block);
		block.setSource(sql, start, lastEnd());
		return block;
	}

	/** statements [EXCEPTION handlers] END [name], after BEGIN. */
	private void blockBody(npar_block_t block) throws ParseException {
		block.stmt_list = stmtList(block);
		if (acceptKw("EXCEPTION")) {
			// Each handler is "WHEN name {OR name} THEN statements"; the loop ends at the first
			// token that is not WHEN.
			block.exception_list = new dm_lst_t(block);
			while (isKw("WHEN")) {
				int start = startOffset();
				pos++;
				npar_exception_handler_t handler = new npar_exception_handler_t();
				handler.conditions = new dm_lst_t(handler);
				do {
					int nameStart = startOffset();
					npar_exp_t name = new npar_exp_t();
					// OTHERS is kept as an expression node with no name list, but with a span that
					// covers the word.
					if (isKw("OTHERS")) {
						pos++;
					} else {
						qualifiedName(name);
					}
					name.setSource(sql, nameStart, lastEnd());
					handler.conditions.add(name);
				} while (acceptKw("OR"));
				expectKw("THEN");
				handler.stmt_list = stmtList(handler);
				handler.setSource(sql, start, lastEnd());
				block.exception_list.add(handler);
			}
		}
		expectKw("END");
		// An optional name after END, as in "END proc_name".
		if (isName(peek())) {
			identifier();
		}
	}

	/**
	 * Declarations up to BEGIN or END: variables, constants, exceptions, cursors, types and
	 * procedures/functions. inPackage: a procedure may come without body (a package spec).
	 */
	private void declarations(dm_lst_t list, boolean inPackage) throws ParseException {
		while (true) {
			Token t = peek();
			if (t == null) {
				throw error("BEGIN expected");
			}
			// BEGIN and END end the declarations and are not consumed; a package spec ends at END
			// and a body may go on with BEGIN.
			if (t.is("BEGIN") || t.is("END")) {
				return;
			}
			int start = startOffset();
			npar_stmt_t stmt = new npar_stmt_t();
			stmt.startPosition = position(start);
			if (t.is("PROCEDURE") || t.is("FUNCTION") || ((t.is("STATIC") || t.is("MEMBER") || t.is("CONSTRUCTOR")) && (isKwAt(1, "PROCEDURE") || isKwAt(1, "FUNCTION")))) {
				// STATIC, MEMBER and CONSTRUCTOR are skipped so that procedure() starts at
				// PROCEDURE or FUNCTION.
				if (!t.is("PROCEDURE") && !t.is("FUNCTION")) {
					pos++;
				}
				npar_cpkg_def_proc_t proc = procedure(inPackage);
				stmt.stmt_type = proc.is_proc ? npar_stmt_t.CREATE_PROCEDURE : npar_stmt_t.CREATE_FUNCTION;
				stmt.info.cpkg_def_pro_stmt = proc;
				proc.setParentObj(stmt);
			} else if (t.is("PRAGMA")) {
				otherStmt(true);
				expectSym(";");
				continue;
			} else if (t.is("CURSOR")) {
				pos++;
				npar_decl_stmt_t decl = new npar_decl_stmt_t();
				npar_cursor_decl_t cursor = new npar_cursor_decl_t();
				cursor.cursor_name = identifier();
				// Cursor parameters and the RETURN type are parsed and thrown away; only the name
				// and the optional query are kept.
				if (acceptSym("(")) {
					paramList();
				}
				if (acceptKw("RETURN")) {
					datatype(ParserStates.PLSQL_DATATYPE);
				}
				if (acceptKw("IS") || acceptKw("FOR")) {
					cursor.query = selectStmt();
				}
				cursor.setSource(sql, start, lastEnd());
				decl.cursor = cursor;
				cursor.setParentObj(decl);
				stmt.stmt_type = npar_stmt_t.DECLARE;
				stmt.info.decl_stmt = decl;
			} else if (t.is("TYPE") || t.is("SUBTYPE")) {
				pos++;
				npar_decl_stmt_t decl = new npar_decl_stmt_t();
				decl.decl_plsql_type = new npar_decl_plsql_type_t();
				decl.decl_plsql_type.name = identifier();
				// Only the name of a TYPE or SUBTYPE is kept; its definition is skipped.
				otherStmt(true);
				decl.decl_plsql_type.setSource(sql, start, lastEnd());
				stmt.stmt_type = npar_stmt_t.DECLARE;
				stmt.info.decl_stmt = decl;
			} else {
				npar_decl_stmt_t decl = new npar_decl_stmt_t();
				decl.var_name_lst = new dm_lst_t(decl);
				do {
					// Several names separated by commas share one type, as in "a, b NUMBER".
					decl.var_name_lst.addNode(new npar_decl_var_t(identifier()));
				} while (acceptSym(","));
				acceptKw("CONSTANT");
				decl.lvtype = datatype(ParserStates.PLSQL_DATATYPE);
				decl.lvtype.setParentObj(decl);
				// NOT must be followed by NULL; the default value is parsed and not stored.
				if (acceptKw("NOT")) {
					expectKw("NULL");
				}
				if (acceptKw("DEFAULT") || acceptSym(":=") || acceptSym("=")) {
					expression();
				}
				stmt.stmt_type = npar_stmt_t.DECLARE;
				stmt.info.decl_stmt = decl;
			}
			// Skipped when no declaration node was assigned, as for procedure entries.
			if (stmt.info.decl_stmt != null) {
				stmt.info.decl_stmt.setSource(sql, start, lastEnd());
				stmt.info.decl_stmt.setParentObj(stmt);
			}
			stmt.setSource(sql, start, lastEnd());
			stmt.endPosition = position(lastEnd());
			list.add(stmt);
			// Each declaration ends with ';'.
			expectSym(";");
		}
	}

	/**
	 * PROCEDURE|FUNCTION name [(parameters)] [RETURN type] [AS|IS body | EXTERNAL ...].
	 * Without body (allowed when bodyOptional) it is a declaration of a package spec.
	 */
	private npar_cpkg_def_proc_t procedure(boolean bodyOptional) throws ParseException {
		int start = startOffset();
		npar_cpkg_def_proc_t proc = new npar_cpkg_def_proc_t();
		// The caller has checked that the current token is PROCEDURE or FUNCTION.
		proc.is_proc = next().is("PROCEDURE");
		dm_lst_t name = qualifiedName(null);
		// The name is the last part and the schema the part before it: "s.pkg.p" gives name "P"
		// and schema "PKG" with the default case setting.
		proc.name = name.end.data.toString();
		proc.schema = name.size() > 1 ? name.get(name.size() - 2).data.toString() : null;
		if (acceptSym("(")) {
			proc.param_def_list = paramList();
			proc.param_def_list.setParentObj(proc);
		}
		// A function must have RETURN and a type; a procedure may have one too.
		if (!proc.is_proc || acceptKw("RETURN")) {
			if (!proc.is_proc) {
				expectKw("RETURN");
			}
			proc.plsql_datatype = datatype(ParserStates.PLSQL_DATATYPE);
		}
		// Each modifier is one word and is skipped; "AUTHID CURRENT_USER" passes because both
		// words are in the list.
		while (isKw("PIPELINED") || isKw("DETERMINISTIC") || isKw("AUTHID") || isKw("CURRENT_USER") || isKw("DEFINER")
				|| isKw("PARALLEL_ENABLE") || isKw("RESULT_CACHE")) {
			pos++;
		}
		if (acceptKw("WITH")) {
			expectKw("ENCRYPTION");
		}
		// An external routine has no block; the rest of its text is skipped.
		if (isKw("EXTERNAL")) {
			otherStmt(true);
		} else if (acceptKw("AS") || acceptKw("IS") || isKw("BEGIN") || isKw("DECLARE")) {
			if (isKw("EXTERNAL") || isKw("LANGUAGE")) {
				otherStmt(true);
			} else {
				acceptKw("DECLARE");
				proc.block = block(false);
				proc.block.setParentObj(proc);
			}
		} else if (!bodyOptional) {
			throw error("AS expected");
		}
		proc.setSource(sql, start, lastEnd());
		return proc;
	}

	/** parameter {, parameter} ')' after '(' */
	private dm_lst_t paramList() throws ParseException {
		dm_lst_t list = new dm_lst_t();
		// "()" gives an empty list.
		if (acceptSym(")")) {
			return list;
		}
		do {
			int start = startOffset();
			npar_param_def_t param = new npar_param_def_t();
			param.param_name = identifier();
			StringBuilder inOut = new StringBuilder();
			// Mode words are collected in order and NOCOPY is dropped: "p IN OUT NOCOPY NUMBER"
			// gives "IN OUT", and no mode word gives "IN".
			while (isKw("IN") || isKw("OUT") || isKw("INOUT") || isKw("NOCOPY")) {
				String word = next().text.toUpperCase();
				if (!word.equals("NOCOPY")) {
					inOut.append(inOut.length() > 0 ? " " : "").append(word);
				}
			}
			param.in_out = inOut.length() == 0 ? "IN" : inOut.toString();
			param.plsql_datatype = datatype(ParserStates.PLSQL_DATATYPE);
			param.plsql_datatype.setParentObj(param);
			// A default value is parsed and not stored.
			if (acceptKw("DEFAULT") || acceptSym(":=") || acceptSym("=")) {
				expression();
			}
			param.setSource(sql, start, lastEnd());
			list.add(param);
		} while (acceptSym(","));
		expectSym(")");
		return list;
	}

	/** A data type: name [. name] [(size[, scale])] [multi-word tail] [%TYPE|%ROWTYPE]. */
	private npar_datatype_t datatype(int state) throws ParseException {
		int start = startOffset();
		npar_datatype_t type = new npar_datatype_t();
		// The node is pushed under the caller's state, so the assist can tell a column type from a
		// PL/SQL type.
		push(state, type);
		try {
			Token t = peek();
			// The first word may be reserved, since any unquoted word or quoted name is accepted.
			if (t == null || !(t.type == Token.IDENT || t.type == Token.QUOTED_IDENT)) {
				throw error("data type expected");
			}
			pos++;
			while (isSym(".")) {
				pos++;
				anyName();
			}
			// A %TYPE or %ROWTYPE suffix is one word after '%', checked before any brackets.
			if (isSym("%")) {
				pos++;
				anyName();
			}
			while (true) {
				// Bracketed arguments such as "(10, 2)" are skipped with a depth count and not
				// parsed.
				if (isSym("(")) {
					pos++;
					int depth = 1;
					while (depth > 0) {
						Token u = next();
						if (u.is("(")) {
							depth++;
						} else if (u.is(")")) {
							depth--;
						}
					}
				} else if (peek() != null && peek().type == Token.IDENT && TYPE_WORDS.contains(peek().text.toUpperCase())
						&& !(isKw("WITH") && !isKwAt(1, "TIME") && !isKwAt(1, "LOCAL"))
						&& !(isKw("TO") && peekAt(1) != null && !TYPE_WORDS.contains(peekAt(1).text.toUpperCase()))) {
					pos++;
				} else {
					break;
				}
			}
		} finally {
			pop();
		}
		type.setSource(sql, start, lastEnd());
		return type;
	}

	// ------------------------------------------------------------------ CREATE / DROP

	private void createStmt(npar_stmt_t stmt) throws ParseException {
		// The CREATE word is consumed here; the rest is read under the CREATE state.
		pos++;
		push(ParserStates.CREATE, stmt);
		try {
			if (acceptKw("OR")) {
				expectKw("REPLACE");
			}
			// These modifier words are skipped in any order and any number.
			while (isKw("EDITIONABLE") || isKw("NONEDITIONABLE") || isKw("GLOBAL") || isKw("TEMPORARY") || isKw("HUGE")) {
				pos++;
			}
			if (acceptKw("TABLE")) {
				stmt.stmt_type = npar_stmt_t.CREATE_TABLE;
				stmt.info.create_table_stmt = createTable();
			} else if (acceptKw("VIEW") || (isKw("MATERIALIZED") && isKwAt(1, "VIEW") && (pos += 2) > 0)) {
				stmt.stmt_type = npar_stmt_t.CREATE_VIEW;
				npar_create_view_t view = new npar_create_view_t();
				int start = startOffset();
				push(ParserStates.VIEW_NAME, view);
				try {
					view.full_tv_name = fullTvName();
				} finally {
					pop();
				}
				if (acceptSym("(")) {
					view.column_list = nameList();
				}
				// Options between the column list and AS are skipped token by token; at the end of
				// the text next() throws.
				while (!isKw("AS")) {
					next();
				}
				expectKw("AS");
				view.query = selectStmt();
				view.query.setParentObj(view);
				// Options after the query that start with WITH are skipped to the end.
				if (acceptKw("WITH")) {
					otherStmt(false);
				}
				view.setSource(sql, start, lastEnd());
				stmt.info.create_view_stmt = view;
			} else if (isKw("SYNONYM") || (isKw("PUBLIC") && isKwAt(1, "SYNONYM"))) {
				stmt.stmt_type = npar_stmt_t.CREATE_SYNONYM;
				npar_create_synonym_t synonym = new npar_create_synonym_t();
				int start = startOffset();
				synonym.is_public = acceptKw("PUBLIC");
				expectKw("SYNONYM");
				synonym.name = qualifiedName(null);
				expectKw("FOR");
				synonym.object_name = qualifiedName(null);
				synonym.setSource(sql, start, lastEnd());
				stmt.info.create_synonym_stmt = synonym;
			} else if (isKw("PROCEDURE") || isKw("FUNCTION")) {
				npar_cpkg_def_proc_t proc = procedure(false);
				stmt.stmt_type = proc.is_proc ? npar_stmt_t.CREATE_PROCEDURE : npar_stmt_t.CREATE_FUNCTION;
				stmt.info.cpkg_def_pro_stmt = proc;
				proc.setParentObj(stmt);
			} else if (isKw("PACKAGE") || isKw("CLASS") || (isKw("TYPE") && isKwAt(1, "BODY"))) {
				npar_create_package_t pkg = createPackage();
				// A package and a class of the same kind map to different statement types, and a
				// body is stored in a different field from a spec.
				if (pkg.is_class) {
					stmt.stmt_type = pkg.is_body ? npar_stmt_t.CREATE_CLASS_BODY : npar_stmt_t.CREATE_CLASS;
				} else {
					stmt.stmt_type = pkg.is_body ? npar_stmt_t.CREATE_PACKAGE_BODY : npar_stmt_t.CREATE_PACKAGE;
				}
				if (pkg.is_body) {
					stmt.info.create_package_body_stmt = pkg;
				} else {
					stmt.info.create_package_stmt = pkg;
				}
				pkg.setParentObj(stmt);
			} else if (acceptKw("TRIGGER")) {
				stmt.stmt_type = npar_stmt_t.CREATE_TRIGGER;
				stmt.info.object_name = qualifiedName(null);
				// Everything between the trigger name and its block is skipped; a trigger with no
				// BEGIN or DECLARE fails at the end of the text.
				while (!isKw("BEGIN") && !isKw("DECLARE")) {
					if (peek() == null) {
						throw error("BEGIN expected");
					}
					pos++;
				}
				stmt.info.block = block(true);
			} else if (acceptKw("TYPE")) {
				stmt.stmt_type = npar_stmt_t.CREATE_CLASS;
				stmt.info.object_name = qualifiedName(null);
				otherStmt(false);
			} else if (isKw("INDEX") || (isKw("UNIQUE") || isKw("BITMAP") || isKw("CLUSTER") || isKw("CONTEXT")) && isKwAt(1, "INDEX")) {
				while (!acceptKw("INDEX")) {
					pos++;
				}
				qualifiedName(null);
				expectKw("ON");
				npar_full_tv_name_t table;
				// The table and column names are read under their own states so the assist can
				// offer tables, then columns of that table.
				push(ParserStates.INDEX_ON, stmt);
				try {
					table = fullTvName();
				} finally {
					pop();
				}
				expectSym("(");
				push(ParserStates.INDEX_COLUMNS, table);
				try {
					nameList();
				} finally {
					pop();
				}
				otherStmt(false);
			} else {
				// Any other object type must start with a word, and the rest of the statement is
				// skipped.
				if (peek() == null || peek().type != Token.IDENT) {
					throw error("object type expected");
				}
				otherStmt(false);
			}
		} finally {
			pop();
		}
	}

	private npar_create_table_t createTable() throws ParseException {
		int start = startOffset();
		npar_create_table_t table = new npar_create_table_t();
		push(ParserStates.TABLE_NAME, table);
		try {
			table.full_tv_name = fullTvName();
		} finally {
			pop();
		}
		if (acceptSym("(")) {
			table.column_list = new dm_lst_t(table);
			do {
				// Table constraints are skipped, and continue jumps to the loop test, so the ','
				// after them is still consumed.
				if (isKw("CONSTRAINT") || isKw("PRIMARY") || isKw("UNIQUE") || isKw("FOREIGN") || isKw("CHECK") || isKw("CLUSTER")) {
					skipToCommaOrClose();
					continue;
				}
				int colStart = startOffset();
				npar_column_def_t column = new npar_column_def_t();
				column.name = identifier();
				// Only the column name and type are kept; defaults and column constraints are
				// skipped up to the next ',' or ')'.
				column.datatype = datatype(ParserStates.DATATYPE);
				skipToCommaOrClose();
				column.setSource(sql, colStart, lastEnd());
				table.column_list.add(column);
			} while (acceptSym(","));
			expectSym(")");
		}
		if (acceptKw("AS")) {
			table.query = selectStmt();
		}
		// Storage and other options after the columns or the query are skipped to the end.
		otherStmt(false);
		table.setSource(sql, start, lastEnd());
		return table;
	}

	/** Skips to the ',' or ')' that ends a column or constraint of CREATE TABLE. */
	private void skipToCommaOrClose() throws ParseException {
		// Stops before a ',' or ')' at depth 0 without consuming it. For "NUMBER DEFAULT f(1,2)
		// NOT NULL," it stops at the last comma, because the inner ones are at depth 1.
		int depth = 0;
		while (true) {
			Token t = peek();
			if (t == null) {
				throw error("')' expected");
			}
			if (depth == 0 && (t.is(",") || t.is(")"))) {
				return;
			}
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				depth--;
			}
			pos++;
		}
	}

	private npar_create_package_t createPackage() throws ParseException {
		int start = startOffset();
		npar_create_package_t pkg = new npar_create_package_t();
		Token kind = next();
		pkg.kind = kind.text.toUpperCase();
		// A TYPE BODY is treated as a class body.
		pkg.is_class = kind.is("CLASS") || kind.is("TYPE");
		pkg.is_body = acceptKw("BODY");
		pkg.name = qualifiedName(null);
		// Everything between the name and AS or IS is skipped, and then that word itself is
		// consumed.
		while (!isKw("AS") && !isKw("IS")) {
			if (peek() == null) {
				throw error("AS expected");
			}
			pos++;
		}
		pos++;
		pkg.def_list = new dm_lst_t(pkg);
		// A spec (not a body) may declare procedures without a body.
		declarations(pkg.def_list, !pkg.is_body);
		if (acceptKw("BEGIN")) {
			npar_block_t init = new npar_block_t();
			init.decl_stmt_lst = new dm_lst_t(init);
			// The BEGIN just accepted is the previous token, so the initialization block's span
			// starts at that word.
			int initStart = tokens.get(pos - 1).offset;
			blockBody(init);
			init.setSource(sql, initStart, lastEnd());
			pkg.init_block = init;
			init.setParentObj(pkg);
		} else {
			expectKw("END");
			if (isName(peek())) {
				identifier();
			}
		}
		pkg.setSource(sql, start, lastEnd());
		return pkg;
	}

	private void dropStmt(npar_stmt_t stmt) throws ParseException {
		pos++;
		push(ParserStates.DROP, stmt);
		try {
			Token t = peek();
			if (t == null || t.type != Token.IDENT) {
				throw error("object type expected");
			}
			// The object kind is built from one word plus any following kind words: "DROP PACKAGE
			// BODY p" gives "PACKAGE BODY" and "DROP DATABASE LINK l" gives "DATABASE LINK".
			StringBuilder kind = new StringBuilder(next().text.toUpperCase());
			while (isKw("BODY") || isKw("VIEW") || isKw("LINK") || isKw("SYNONYM") || isKw("INDEX") || isKw("TABLESPACE")) {
				kind.append(' ').append(next().text.toUpperCase());
			}
			// The kind string is on the stack while the name is read, so the assist can offer
			// objects of that kind.
			push(ParserStates.DROP_NAME, kind.toString());
			try {
				// IF EXISTS is consumed only as a pair.
				if (isKw("IF") && isKwAt(1, "EXISTS")) {
					pos += 2;
				}
				qualifiedName(null);
			} finally {
				pop();
			}
			otherStmt(false);
		} finally {
			pop();
		}
	}

	// ------------------------------------------------------------------ BACKUP

	private npar_backup_stmt_t backupStmt() throws ParseException {
		int start = startOffset();
		// The BACKUP word, already checked by statement().
		pos++;
		npar_backup_stmt_t backup = new npar_backup_stmt_t();
		if (acceptKw("DATABASE")) {
			backup.range = 1;
			// Database options may come in any order; INCREMENT sets type 1 and FULL sets type 0,
			// and the last one wins.
			while (true) {
				if (acceptKw("INCREMENT")) {
					backup.type = 1;
				} else if (acceptKw("CUMULATIVE")) {
					backup.cumulative = true;
				} else if (acceptKw("FULL")) {
					backup.type = 0;
				} else if (isKw("WITH") && isKwAt(1, "BACKUPDIR")) {
					pos += 2;
					backup.bak_path_lst = new dm_lst_t(backup);
					// Backup directories are a comma-separated list of string literals.
					do {
						backup.bak_path_lst.add(stringLiteral());
					} while (acceptSym(","));
				} else {
					break;
				}
			}
		} else if (acceptKw("ARCHIVELOG") || (acceptKw("ARCHIVE") && acceptKw("LOG"))) {
			backup.range = 4;
			acceptKw("ALL");
			backup.spec = new npar_arch_spec_t();
			if (acceptKw("NOT")) {
				expectKw("BACKED");
				expectKw("UP");
				// not_baked_type is 0 for plain NOT BACKED UP, 1 with "n TIMES" and 2 with "SINCE
				// TIME 'text'".
				backup.spec.not_baked_type = 0;
				if (peek() != null && peek().type == Token.NUMBER) {
					backup.spec.n_times = Integer.parseInt(next().text);
					expectKw("TIMES");
					backup.spec.not_baked_type = 1;
				} else if (acceptKw("SINCE")) {
					expectKw("TIME");
					backup.spec.since_time = stringLiteral();
					backup.spec.not_baked_type = 2;
				}
			}
			if (acceptKw("DELETE")) {
				expectKw("INPUT");
				backup.spec.del_flag = true;
			}
		} else {
			throw error("DATABASE or ARCHIVELOG expected");
		}
		// General options are read until ';' or the end of the text; unknown tokens are skipped
		// one at a time.
		while (peek() != null && !isSym(";")) {
			if (acceptKw("TO")) {
				backup.bak_name = identifier();
			} else if (acceptKw("BACKUPSET")) {
				backup.bak_path = stringLiteral();
			} else if (acceptKw("MAXPIECESIZE")) {
				backup.maxsize = number();
			} else if (acceptKw("LIMIT")) {
				// LIMIT only introduces the READ or WRITE SPEED options that follow, so it is just
				// consumed.
				continue;
			} else if (acceptKw("READ")) {
				expectKw("SPEED");
				backup.read_speed = number();
			} else if (acceptKw("WRITE")) {
				expectKw("SPEED");
				backup.write_speed = number();
			} else if (acceptKw("COMPRESSED")) {
				// COMPRESSED without LEVEL means level 1.
				backup.compr_level = acceptKw("LEVEL") ? number() : 1;
			} else if (acceptKw("WITHOUT")) {
				expectKw("LOG");
				backup.without_log = true;
			} else if (acceptKw("PARALLEL")) {
				// PARALLEL without a number means 0.
				backup.parallel_num = peek() != null && peek().type == Token.NUMBER ? number() : 0;
			} else if (acceptKw("DELETE")) {
				expectKw("INPUT");
				if (backup.spec != null) {
					backup.spec.del_flag = true;
				}
			} else {
				next();
			}
		}
		backup.setSource(sql, start, lastEnd());
		return backup;
	}

	private String stringLiteral() throws ParseException {
		Token t = next();
		if (t.type != Token.STRING) {
			// The cursor is moved back so that the error points at the token that is not a string.
			pos--;
			throw error("string expected");
		}
		// Strips the outer quotes and turns each doubled quote into one: 'it''s' gives it's.
		return t.text.substring(1, t.text.length() - 1).replace("''", "'");
	}

	private int number() throws ParseException {
		Token t = next();
		if (t.type != Token.NUMBER) {
			pos--;
			throw error("number expected");
		}
		try {
			return Integer.parseInt(t.text);
		} catch (NumberFormatException e) {
			// A number that is not an int, such as 1.5 or a value too large for int, is rejected
			// at its own token.
			pos--;
			throw error("integer expected");
		}
	}

	// ------------------------------------------------------------------ queries and DML

	/** [WITH name AS (query), ...] query_exp {UNION|INTERSECT|MINUS query_exp} [ORDER BY ...] [LIMIT ...] */
	private npar_select_stmt_t selectStmt() throws ParseException {
		int start = startOffset();
		npar_select_stmt_t select = new npar_select_stmt_t();
		select.query_list = new dm_lst_t(select);
		// WITH sub-queries are checked but not stored.
		if (acceptKw("WITH")) {
			do {
				identifier();
				if (acceptSym("(")) {
					nameList();
				}
				expectKw("AS");
				expectSym("(");
				selectStmt();
				expectSym(")");
			} while (acceptSym(","));
		}
		do {
			// A bracketed query's own query list is copied into this one, so "(SELECT a FROM t)
			// UNION SELECT b FROM u" gives two entries. The inner statement's ORDER BY and LIMIT
			// are not carried over.
			if (acceptSym("(")) {
				npar_select_stmt_t inner = selectStmt();
				expectSym(")");
				for (dm_lst_node_t node = inner.query_list.start; node != null; node = node.next) {
					select.query_list.add(node.data);
				}
			} else {
				select.query_list.add(queryExp());
			}
			// After each query block the assist is told that a query can end here.
			mark(ParserStates.QUERY_END);
		} while ((acceptKw("UNION") && (acceptKw("ALL") || true)) || acceptKw("INTERSECT") || acceptKw("MINUS") || acceptKw("EXCEPT"));
		if (isKw("ORDER") && isKwAt(1, "BY")) {
			pos += 2;
			select.order_by_list = new dm_lst_t(select);
			// ORDER BY items are read under the first query, so the assist can offer its columns.
			push(ParserStates.ORDER_BY, select.firstQuery());
			try {
				do {
					select.order_by_list.add(expression());
					if (!acceptKw("ASC")) {
						acceptKw("DESC");
					}
					if (acceptKw("NULLS")) {
						if (!acceptKw("FIRST")) {
							expectKw("LAST");
						}
					}
				} while (acceptSym(","));
			} finally {
				pop();
			}
		}
		if (acceptKw("LIMIT")) {
			expression();
			// LIMIT takes "n, m" or "n OFFSET m".
			if (acceptSym(",") || acceptKw("OFFSET")) {
				expression();
			}
		}
		if (isKw("FOR") && isKwAt(1, "UPDATE")) {
			pos += 2;
			if (acceptKw("OF")) {
				expList(ParserStates.EXP);
			}
			// NOWAIT, or WAIT followed by an expression, or neither.
			if (!acceptKw("NOWAIT") && acceptKw("WAIT")) {
				expression();
			}
		}
		select.setSource(sql, start, lastEnd());
		return select;
	}

	/** SELECT [DISTINCT|ALL] [TOP n] items [INTO ...] [FROM tables] [WHERE] [CONNECT BY] [GROUP BY] [HAVING] */
	private npar_query_exp_t queryExp() throws ParseException {
		int start = startOffset();
		npar_query_exp_t query = new npar_query_exp_t();
		expectKw("SELECT");
		query.select_item_list = new dm_lst_t(query);
		// The select list is read under SELECT_ITEMS with this query, so the assist can see the
		// items parsed so far.
		push(ParserStates.SELECT_ITEMS, query);
		try {
			if (!acceptKw("DISTINCT")) {
				acceptKw("ALL");
			}
			// TOP n, optionally ", m", optionally PERCENT; the values are not stored.
			if (acceptKw("TOP")) {
				primary();
				if (acceptSym(",")) {
					primary();
				}
				acceptKw("PERCENT");
			}
			do {
				query.select_item_list.add(selectItem());
				mark(ParserStates.SELECT_ITEM_END);
			} while (acceptSym(","));
		} finally {
			pop();
		}
		// INTO targets are parsed and not stored.
		if (acceptKw("INTO")) {
			expList(ParserStates.EXP);
		}
		if (acceptKw("FROM")) {
			// Without FROM this list is left unassigned.
			query.from_clause_null = new dm_lst_t(query);
			push(ParserStates.FROM_TV, query);
			try {
				do {
					query.from_clause_null.add(fromTv());
				} while (acceptSym(","));
			} finally {
				pop();
			}
		}
		// Everything after FROM is read inside the FROM_TV_END state, so the assist at the end of
		// any later clause still knows which tables are in scope.
		push(ParserStates.FROM_TV_END, query);
		try {
			mark(ParserStates.FROM_TV_END);
			if (acceptKw("WHERE")) {
				push(ParserStates.WHERE, query);
				try {
					query.where_clause = condition();
				} finally {
					pop();
				}
			}
			// START WITH and CONNECT BY conditions are checked but not stored.
			if (acceptKw("START")) {
				expectKw("WITH");
				condition();
			}
			if (isKw("CONNECT") && isKwAt(1, "BY")) {
				pos += 2;
				acceptKw("NOCYCLE");
				condition();
			}
			if (isKw("GROUP") && isKwAt(1, "BY")) {
				pos += 2;
				push(ParserStates.GROUP_BY, query);
				try {
					expList(ParserStates.GROUP_BY);
				} finally {
					pop();
				}
			}
			// The HAVING condition is checked but not stored.
			if (acceptKw("HAVING")) {
				push(ParserStates.HAVING, query);
				try {
					condition();
				} finally {
					pop();
				}
			}
		} finally {
			pop();
		}
		query.setSource(sql, start, lastEnd());
		return query;
	}

	private npar_select_item_t selectItem() throws ParseException {
		int start = startOffset();
		npar_select_item_t item = new npar_select_item_t();
		// '*' becomes an empty expression node that spans the '*'; a "t.*" is read by primary() as
		// a name.
		if (acceptSym("*")) {
			item.exp = new npar_exp_t();
			item.exp.setSource(sql, start, lastEnd());
		} else {
			item.exp = expression();
			if (acceptKw("AS")) {
				item.alias = identifier();
			} else if (isName(peek()) && !isKw("INTO") && !isKw("FROM")) {
				item.alias = identifier();
			}
		}
		item.exp.setParentObj(item);
		item.setSource(sql, start, lastEnd());
		// The assist handler is told about each item as soon as it is parsed.
		if (assistant != null) {
			assistant.selectItemParsed(item);
		}
		return item;
	}

	/** A table reference followed by its joins. */
	private Object fromTv() throws ParseException {
		// Joins chain to the left: "a JOIN b ON x JOIN c ON y" gives a join whose left side is the
		// join of a and b. The type is Object because the left side is a table or a join.
		Object left = normalTv();
		while (true) {
			mark(ParserStates.FROM_TV_END);
			int start = startOffset();
			// A join's span starts at NATURAL or the first join keyword, not at the left table.
			boolean natural = acceptKw("NATURAL");
			if (isKw("JOIN") || isKw("INNER") || isKw("LEFT") || isKw("RIGHT") || isKw("FULL") || isKw("CROSS")) {
				boolean cross = isKw("CROSS");
				// Words such as INNER, LEFT OUTER or FULL are skipped up to JOIN, so the join kind
				// is not stored.
				while (!acceptKw("JOIN")) {
					next();
				}
				npar_joined_table_t join = new npar_joined_table_t();
				join.from_tv = new dm_lst_node_t(left);
				if (left instanceof OMG) {
					((OMG) left).setParentObj(join);
				}
				push(ParserStates.JOIN_TV, join);
				try {
					npar_normal_tv_t right = normalTv();
					join.from_tv2 = new dm_lst_node_t(right);
					right.setParentObj(join);
				} finally {
					pop();
				}
				// CROSS and NATURAL joins take no condition; every other join needs ON or USING,
				// and the USING columns are not stored.
				if (!cross && !natural) {
					if (acceptKw("ON")) {
						push(ParserStates.JOIN_ON, join);
						try {
							join.join_condition = condition();
						} finally {
							pop();
						}
					} else if (acceptKw("USING")) {
						expectSym("(");
						nameList();
					} else {
						throw error("ON expected");
					}
				}
				join.setSource(sql, start, lastEnd());
				left = join;
			} else {
				// NATURAL must be followed by a join.
				if (natural) {
					throw error("JOIN expected");
				}
				return left;
			}
		}
	}

	private npar_normal_tv_t normalTv() throws ParseException {
		int start = startOffset();
		npar_normal_tv_t tv = new npar_normal_tv_t();
		if (acceptSym("(")) {
			tv.derived_table = selectStmt();
			tv.derived_table.setParentObj(tv);
			expectSym(")");
		} else {
			tv.full_tv_name = fullTvName();
			tv.full_tv_name.setParentObj(tv);
			// A database link after '@' and a PARTITION list are read and not stored.
			if (isSym("@")) {
				pos++;
				identifier();
			}
			if (acceptKw("PARTITION")) {
				expectSym("(");
				nameList();
			}
		}
		npar_alias_t alias = alias();
		if (alias != null) {
			tv.alias_name = alias;
			alias.setParentObj(tv);
		}
		tv.setSource(sql, start, lastEnd());
		return tv;
	}

	/** name {, name} ')' after '(' */
	private dm_lst_t nameList() throws ParseException {
		// Starts after '(' and consumes the closing ')'; ASC or DESC after each name is allowed
		// for index columns and thrown away.
		dm_lst_t list = new dm_lst_t();
		do {
			list.add(identifier());
			if (!acceptKw("ASC")) {
				acceptKw("DESC");
			}
		} while (acceptSym(","));
		expectSym(")");
		return list;
	}

	private npar_insert_stmt_t insertStmt() throws ParseException {
		int start = startOffset();
		pos++;
		npar_insert_stmt_t insert = new npar_insert_stmt_t();
		push(ParserStates.INSERT_INTO, insert);
		try {
			expectKw("INTO");
			insert.full_tv_name = fullTvName();
		} finally {
			pop();
		}
		insert.alias = alias();
		push(ParserStates.INSERT_VALUES, insert);
		try {
			// A '(' followed by SELECT or WITH begins a query, not a column list, as in "INSERT
			// INTO t (SELECT ...)".
			if (isSym("(") && !isKwAt(1, "SELECT") && !isKwAt(1, "WITH")) {
				pos++;
				push(ParserStates.INSERT_COLUMNS, insert);
				try {
					insert.column_list = nameList();
				} finally {
					pop();
				}
			}
			if (acceptKw("VALUES")) {
				// Several value rows are allowed; their expressions are not stored.
				do {
					expectSym("(");
					expList(ParserStates.EXP);
					expectSym(")");
				} while (acceptSym(","));
			} else if (isKw("SELECT") || isKw("WITH") || isSym("(")) {
				insert.query = selectStmt();
			} else if (acceptKw("DEFAULT")) {
				expectKw("VALUES");
			} else {
				throw error("VALUES expected");
			}
		} finally {
			pop();
		}
		insert.setSource(sql, start, lastEnd());
		return insert;
	}

	private npar_update_stmt_t updateStmt() throws ParseException {
		int start = startOffset();
		pos++;
		npar_update_stmt_t update = new npar_update_stmt_t();
		push(ParserStates.UPDATE_TV, update);
		try {
			if (acceptSym("(")) {
				update.sub_query = selectStmt();
				expectSym(")");
			} else {
				update.full_tv_name = fullTvName();
			}
		} finally {
			pop();
		}
		update.alias = alias();
		expectKw("SET");
		push(ParserStates.UPDATE_SET, update);
		try {
			do {
				// A bracketed column list, as in "(a, b) = (SELECT ...)", is read and not stored.
				if (acceptSym("(")) {
					nameList();
				} else {
					// The column name is attached to a fresh expression node that is not kept, so
					// the assist can see the partly written name.
					qualifiedName(new npar_exp_t());
				}
				expectSym("=");
				push(ParserStates.EXP, update);
				try {
					expression();
				} finally {
					pop();
				}
			} while (acceptSym(","));
			if (acceptKw("FROM")) {
				update.from_clause_null = new dm_lst_t(update);
				do {
					update.from_clause_null.add(fromTv());
				} while (acceptSym(","));
			}
			if (acceptKw("WHERE")) {
				push(ParserStates.WHERE, update);
				try {
					update.where_clause = condition();
				} finally {
					pop();
				}
			}
		} finally {
			pop();
		}
		update.setSource(sql, start, lastEnd());
		return update;
	}

	private npar_delete_stmt_t deleteStmt() throws ParseException {
		int start = startOffset();
		pos++;
		npar_delete_stmt_t delete = new npar_delete_stmt_t();
		push(ParserStates.DELETE_TV, delete);
		try {
			// FROM is optional, so "DELETE t" is accepted.
			acceptKw("FROM");
			delete.full_tv_name = fullTvName();
		} finally {
			pop();
		}
		delete.alias = alias();
		if (acceptKw("WHERE")) {
			push(ParserStates.WHERE, delete);
			try {
				delete.where_clause = condition();
			} finally {
				pop();
			}
		}
		delete.setSource(sql, start, lastEnd());
		return delete;
	}

	// ------------------------------------------------------------------ expressions

	private void expList(int state) throws ParseException {
		// The state is pushed with no node; the expressions are checked and not stored.
		push(state, null);
		try {
			do {
				expression();
			} while (acceptSym(","));
		} finally {
			pop();
		}
	}

	/** A search condition: an expression read with AND, OR and NOT. */
	private npar_exp_t condition() throws ParseException {
		return expression();
	}

	/**
	 * Precedence runs from OR, AND and NOT, down through comparisons, '||', '+' and '-', '*', '/',
	 * '%', MOD and DIV, to the unary operators and primary(). Only primary() builds nodes, so a
	 * whole expression that is exactly one primary returns that node. For example, "a.b" returns
	 * the node with name [A, B], and "a + 1" returns a new empty node spanning "a + 1".
	 */
	public npar_exp_t expression() throws ParseException {
		int start = startOffset();
		orExp();
		npar_exp_t exp = lastPrimary != null && lastPrimary.startOffset == start && lastPrimary.endOffset == lastEnd() ? lastPrimary : new npar_exp_t();
		exp.setSource(sql, start, lastEnd());
		// After each expression the assist is told that an expression may end here.
		mark(ParserStates.EXP_END);
		return exp;
	}

	/**
	 * Set at the end of each primary() call, so after orExp() it holds the last primary read; it
	 * covers the expression only when the expression was a single primary.
	 */
	private npar_exp_t lastPrimary;

	private void orExp() throws ParseException {
		andExp();
		while (acceptKw("OR")) {
			andExp();
		}
	}

	private void andExp() throws ParseException {
		notExp();
		while (acceptKw("AND")) {
			notExp();
		}
	}

	private void notExp() throws ParseException {
		// NOT may repeat, as in "NOT NOT x".
		if (acceptKw("NOT")) {
			notExp();
			return;
		}
		comparison();
	}

	private void comparison() throws ParseException {
		concat();
		while (true) {
			if (isSym("=") || isSym("<>") || isSym("!=") || isSym("<") || isSym(">") || isSym("<=") || isSym(">=")
					|| isSym("^=") || isSym("~=")) {
				pos++;
				// A quantified comparison such as "= ANY (SELECT ...)" takes a bracketed query or
				// list after the operator.
				if (acceptKw("ANY") || acceptKw("ALL") || acceptKw("SOME")) {
					expectSym("(");
					subQueryOrList();
					continue;
				}
				concat();
			} else if (acceptKw("IS")) {
				acceptKw("NOT");
				expectKw("NULL");
			} else if (isKw("NOT") && (isKwAt(1, "IN") || isKwAt(1, "LIKE") || isKwAt(1, "BETWEEN"))) {
				pos++;
			} else if (acceptKw("IN")) {
				expectSym("(");
				subQueryOrList();
			} else if (acceptKw("LIKE")) {
				concat();
				if (acceptKw("ESCAPE")) {
					concat();
				}
			} else if (acceptKw("BETWEEN")) {
				// BETWEEN reads its AND here, at the concat level, so in "x BETWEEN 1 AND 2 AND y"
				// only the second AND reaches andExp().
				concat();
				expectKw("AND");
				concat();
			} else {
				return;
			}
		}
	}

	/** (query) or (expression, ...) after '(' */
	private void subQueryOrList() throws ParseException {
		// Starts after '(' and consumes the ')'.
		if (isKw("SELECT") || isKw("WITH")) {
			selectStmt();
		} else {
			push(ParserStates.EXP, null);
			try {
				do {
					expression();
				} while (acceptSym(","));
			} finally {
				pop();
			}
		}
		expectSym(")");
	}

	private void concat() throws ParseException {
		additive();
		while (acceptSym("||")) {
			additive();
		}
	}

	private void additive() throws ParseException {
		multiplicative();
		while (isSym("+") || isSym("-")) {
			pos++;
			multiplicative();
		}
	}

	private void multiplicative() throws ParseException {
		unary();
		while (isSym("*") || isSym("/") || isSym("%") || isKw("MOD") || isKw("DIV")) {
			pos++;
			unary();
		}
	}

	private void unary() throws ParseException {
		// PRIOR is read like a sign, for CONNECT BY conditions.
		if (isSym("-") || isSym("+") || isKw("PRIOR")) {
			pos++;
			unary();
			return;
		}
		primary();
	}

	/** A literal, name, function call, bracketed expression or sub-query, CASE or EXISTS. */
	private npar_exp_t primary() throws ParseException {
		int start = startOffset();
		npar_exp_t exp = new npar_exp_t();
		Token t = peek();
		if (t == null) {
			throw error("expression expected");
		}
		if (t.type == Token.UNTERMINATED) {
			throw error("unterminated string");
		}
		if (t.type == Token.NUMBER || t.type == Token.STRING) {
			pos++;
		} else if (t.is("?")) {
			pos++;
		} else if (t.is(":") && peekAt(1) != null) {
			pos += 2;
		} else if (t.is("(")) {
			pos++;
			// A '(' holds either a sub-query, which is stored, or a list of expressions such as a
			// row value, which is not.
			if (isKw("SELECT") || isKw("WITH")) {
				exp.sub_query = selectStmt();
				exp.sub_query.setParentObj(exp);
			} else {
				push(ParserStates.EXP, null);
				try {
					do {
						expression();
					} while (acceptSym(","));
				} finally {
					pop();
				}
			}
			expectSym(")");
		} else if (t.is("NULL") || t.is("TRUE") || t.is("FALSE") || t.is("DEFAULT")) {
			pos++;
		} else if (t.is("EXISTS")) {
			pos++;
			expectSym("(");
			exp.sub_query = selectStmt();
			expectSym(")");
		} else if (t.is("CASE")) {
			pos++;
			// A simple CASE has an operand before the first WHEN; a searched CASE goes straight to
			// WHEN. At least one WHEN is required either way.
			if (!isKw("WHEN")) {
				expression();
			}
			if (!isKw("WHEN")) {
				throw error("WHEN expected");
			}
			while (acceptKw("WHEN")) {
				expression();
				expectKw("THEN");
				expression();
			}
			if (acceptKw("ELSE")) {
				expression();
			}
			expectKw("END");
		} else if ((t.is("DATE") || t.is("TIME") || t.is("TIMESTAMP") || t.is("INTERVAL")) && peekAt(1) != null && peekAt(1).type == Token.STRING) {
			pos += 2;
			while (peek() != null && peek().type == Token.IDENT && TYPE_WORDS.contains(peek().text.toUpperCase())) {
				pos++;
			}
		} else if (isName(t) || (t.type == Token.IDENT && (t.is("LEFT") || t.is("RIGHT") || t.is("REPLACE")) && isSymAt(1, "("))) {
			dm_lst_t name = new dm_lst_t(exp);
			exp.name = name;
			// The node is on the stack while its name is read, so the assist sees a partly written
			// name such as "t." at the end of the text.
			push(yystack.height >= 0 ? yystack.stateAt(0) : ParserStates.EXP, exp);
			try {
				name.add(t.is("LEFT") || t.is("RIGHT") || t.is("REPLACE") ? next().text.toUpperCase() : identifier());
				while (isSym(".")) {
					pos++;
					// "t.*" ends the name with a "*" part.
					if (acceptSym("*")) {
						name.add("*");
						break;
					}
					name.add(anyName());
				}
			} finally {
				pop();
			}
			// A suffix such as %ROWCOUNT after a name is skipped.
			if (isSym("%") && peekAt(1) != null && peekAt(1).type == Token.IDENT) {
				pos += 2;
			}
			// A '(' starts a call unless it is the "(+)" outer join marker. A call clears the name
			// list, so call nodes carry only a source span.
			if (isSym("(") && !(isSymAt(1, "+") && isSymAt(2, ")"))) {
				pos++;
				exp.name = null;
				if (!acceptSym(")")) {
					push(ParserStates.EXP, exp);
					try {
						if (!acceptKw("DISTINCT")) {
							acceptKw("ALL");
						}
						do {
							if (!acceptSym("*")) {
								expression();
							}
						} while (acceptSym(",") || acceptKw("AS") || acceptKw("FROM"));
					} finally {
						pop();
					}
					expectSym(")");
				}
				// The window specification after OVER is skipped to its matching ')'.
				if (acceptKw("OVER")) {
					expectSym("(");
					otherUntilClose();
				}
			}
			// The "(+)" outer join marker is consumed after a name or call.
			if (isSym("(") && isSymAt(1, "+")) {
				pos += 2;
				expectSym(")");
			}
		} else {
			throw error("expression expected");
		}
		exp.setSource(sql, start, lastEnd());
		lastPrimary = exp;
		return exp;
	}

	private void otherUntilClose() throws ParseException {
		// Starts just after an opening '(' that is already consumed and reads to its matching ')';
		// at the end of the text next() throws.
		int depth = 1;
		while (depth > 0) {
			Token t = next();
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				depth--;
			}
		}
	}
}
