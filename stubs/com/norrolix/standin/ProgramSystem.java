/*
 * Stands in for the database server's stored programs and the other schema and server objects H2 does not have:
 * procedures, functions (also external ones), packages, classes, types and their bodies, and PL/SQL triggers are kept
 * as their text with their parameters (SYS.STANDIN_OBJECTS, SYS.STANDIN_TEXTS, SYS.STANDIN_ARGUMENTS,
 * SYS.STANDIN_TRIGGERS), listed, shown as DDL, dropped, renamed, enabled or disabled and compiled (compiling checks
 * that what the object stands on is there); calling one runs nothing and returns normally. The area of
 * StandInConnection that takes these statement forms, and the routines of the catalog (standin/catalog.sql) that read them.
 * Likewise kept: public synonyms (H2 synonyms of the schema PUBLIC), directories, contexts, context indexes, DB links (a
 * query on a link runs on the stand-in database it names), user-defined operators, partition groups, and tablespaces with
 * their data files and paths.
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.count;
import static com.norrolix.standin.CatalogFunctions.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProgramSystem implements StandInConnection.Area {

	/** CREATE [OR REPLACE] of a stored program: group 1 OR REPLACE, group 2 the kind, group 3 BODY. */
	private static final Pattern CREATE_PROGRAM = Pattern.compile(
			"(?is)\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|CLASS|TYPE|TRIGGER|JAVA(?:\\s+(?:PUBLIC|ABSTRACT|FINAL))*\\s+CLASS)\\s+(BODY\\s+)?");

	/** DROP of a stored program: group 1 the kind, group 2 BODY. */
	private static final Pattern DROP_PROGRAM = Pattern.compile("(?is)\\s*DROP\\s+(PROCEDURE|FUNCTION|PACKAGE|CLASS|TYPE|TRIGGER)\\s+(BODY\\s+)?");

	/** ALTER of a stored program: COMPILE, and for a trigger ENABLE, DISABLE or RENAME TO. */
	private static final Pattern ALTER_PROGRAM = Pattern.compile("(?is)\\s*ALTER\\s+(PROCEDURE|FUNCTION|PACKAGE|CLASS|TYPE|TRIGGER)\\s+");

	private static final Pattern WORD_AT = Pattern.compile("(?is)\\G\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+)");

	/** CREATE, ALTER or DROP of a tablespace: group 1 the verb, group 2 UNDO or HUGE. */
	private static final Pattern TABLESPACE = Pattern.compile("(?is)\\s*(CREATE|ALTER|DROP)\\s+(UNDO\\s+|HUGE\\s+)?TABLESPACE\\s+");

	/** A data file clause: path, mirror, size in megabytes, extension (ON or OFF, next, largest size). */
	private static final Pattern DATA_FILE = Pattern.compile("(?is)'((?:[^']|'')*)'(?:\\s+MIRROR\\s+'(?:[^']|'')*')?\\s+SIZE\\s+(\\d+)"
			+ "(?:\\s+AUTOEXTEND\\s+(ON|OFF)(?:\\s+NEXT\\s+(\\d+))?(?:\\s+MAXSIZE\\s+(\\d+))?)?");

	/** A quoted string. */
	private static final Pattern LITERAL = Pattern.compile("'((?:[^']|'')*)'");

	/** The other server objects H2 does not have: public synonyms, directories, contexts, context indexes, DB links, operators. */
	private static final Pattern OTHER = Pattern.compile("(?is)\\s*(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|DROP\\s+|ALTER\\s+)"
			+ "(PUBLIC\\s+SYNONYM|DIRECTORY|CONTEXT\\s+INDEX|CONTEXT|PUBLIC\\s+LINK|LINK|OPERATOR|PARTITION\\s+GROUP)\\s+");

	/** A query on a DB link: "... @ "LINK"" or "... link "LINK"" at its end. */
	private static final Pattern ON_LINK = Pattern.compile("(?is)(\\s*select\\b.*?)\\s*(?:@|\\blink)\\s*(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*;?\\s*");

	/** Bytes of a page of the stand-in's data files (V$DATABASE.PAGE_SIZE); sizes are kept in pages. */
	private static final long PAGE_SIZE = 8192;

	@Override
	public boolean takes(String sql) {
		if (sql == null) {
			return false;
		}
		return CREATE_PROGRAM.matcher(sql).lookingAt() || DROP_PROGRAM.matcher(sql).lookingAt()
				|| ALTER_PROGRAM.matcher(sql).lookingAt() || TABLESPACE.matcher(sql).lookingAt() || OTHER.matcher(sql).lookingAt()
				|| ((sql.indexOf('@') >= 0 || sql.toUpperCase(Locale.ROOT).contains("LINK")) && ON_LINK.matcher(sql).matches());
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		String text = statementText(sql);
		Matcher tablespace = TABLESPACE.matcher(text);
		if (tablespace.lookingAt()) {
			return tablespace(connection, text.replaceFirst(";\\s*$", ""), tablespace);
		}
		Matcher other = OTHER.matcher(text);
		if (other.lookingAt()) {
			return other(connection, text, other);
		}
		Matcher onLink = ON_LINK.matcher(text);
		if (onLink.matches()) {
			return onLink(connection, onLink);
		}
		Matcher create = CREATE_PROGRAM.matcher(text);
		if (create.lookingAt()) {
			return create(connection, text, create);
		}
		Matcher drop = DROP_PROGRAM.matcher(text);
		if (drop.lookingAt()) {
			return drop(connection, text, drop);
		}
		Matcher alter = ALTER_PROGRAM.matcher(text);
		alter.lookingAt();
		return alter(connection, text, alter);
	}

	/** The statement without the '/' that may end it (a ';' stays, as the end of a program's text). */
	static String statementText(String sql) {
		String text = sql.trim();
		while (text.endsWith("/") && !text.endsWith("*/")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		return text;
	}

	// ---------------------------------------------------------------- names

	/** A name read at a position: its text (unquoted, bare names in upper case) and where it ends. */
	static final class Name {
		final String text;
		final int start;
		final int end;

		Name(String text, int start, int end) {
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/** The name at from (after blanks), or null. */
	static Name nameAt(String sql, int from) {
		Matcher word = WORD_AT.matcher(sql);
		if (!word.find(from)) {
			return null;
		}
		String name = word.group(1);
		String text = name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name.toUpperCase(Locale.ROOT);
		return new Name(text, word.start(1), word.end());
	}

	/** [schema, name] of the (perhaps qualified) name at from, the schema the current one when not given; null when none. */
	static Name[] qualifiedNameAt(StandInConnection connection, String sql, int from) throws SQLException {
		Name first = nameAt(sql, from);
		if (first == null) {
			return null;
		}
		int dot = skipBlanks(sql, first.end);
		if (dot < sql.length() && sql.charAt(dot) == '.') {
			Name second = nameAt(sql, dot + 1);
			if (second != null) {
				return new Name[] { first, second };
			}
		}
		return new Name[] { new Name(currentSchema(connection), -1, -1), first };
	}

	static int skipBlanks(String sql, int from) {
		while (from < sql.length() && Character.isWhitespace(sql.charAt(from))) {
			from++;
		}
		return from;
	}

	static String currentSchema(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select CURRENT_SCHEMA"); ResultSet rs = statement.executeQuery()) {
			rs.next();
			return rs.getString(1);
		}
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The index of the first of the words (a regex alternative) at top level from from: outside quotes, comments and parentheses; -1 when none. */
	static int keywordAt(String sql, int from, String words) {
		Pattern word = Pattern.compile("(?i)(" + words + ")(?![\\w$#])");
		int depth = 0;
		for (int i = from; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? sql.length() : end;
			} else if (c == '-' && sql.startsWith("--", i)) {
				int end = sql.indexOf('\n', i);
				i = end < 0 ? sql.length() : end;
			} else if (c == '/' && sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? sql.length() : end + 1;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && (i == 0 || !isNamePart(sql.charAt(i - 1)))) {
				Matcher matcher = word.matcher(sql).region(i, sql.length());
				if (matcher.lookingAt()) {
					return i;
				}
			}
		}
		return -1;
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '"';
	}

	/** The index of the parenthesis that closes the one at open; the end when none. */
	static int closing(String sql, int open) {
		int depth = 0;
		for (int i = open; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? sql.length() : end;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return sql.length();
	}

	/** The statements of a text split at the ';' outside quotes, without empty ones. */
	static List<String> splitStatements(String text) {
		List<String> statements = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ';';
			if (c == '\'' || c == '"') {
				int end = text.indexOf(c, i + 1);
				i = end < 0 ? text.length() : end;
			} else if (c == ';') {
				if (!text.substring(start, i).trim().isEmpty()) {
					statements.add(text.substring(start, i).trim());
				}
				start = i + 1;
			}
		}
		return statements;
	}

	/** The parts of a list split at its top-level commas. */
	static List<String> splitTopLevel(String list) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '\'' || c == '"') {
				int end = list.indexOf(c, i + 1);
				i = end < 0 ? list.length() : end;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				parts.add(list.substring(start, i).trim());
				start = i + 1;
			}
		}
		if (!list.substring(start).trim().isEmpty()) {
			parts.add(list.substring(start).trim());
		}
		return parts;
	}

	// ---------------------------------------------------------------- stored programs

	/** The catalog kind (for the id), SUBTYPE$ and ALL_OBJECTS type of a program kind word. */
	private static String kindOf(String word) {
		String upper = word.toUpperCase(Locale.ROOT);
		if (upper.startsWith("JAVA")) {
			return "CLASS";
		}
		switch (upper) {
		case "PROCEDURE":
		case "FUNCTION":
			return "PROC";
		case "PACKAGE":
			return "PKG";
		case "TRIGGER":
			return "TRIG";
		default:
			return upper;
		}
	}

	private Object create(StandInConnection connection, String text, Matcher create) throws SQLException {
		String word = create.group(2).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		boolean replace = create.group(1) != null;
		boolean body = create.group(3) != null;
		Name[] name = qualifiedNameAt(connection, text, create.end());
		if (name == null) {
			throw new SQLException("Syntax error: name expected in \"" + text + "\"", "42000");
		}
		String kind = kindOf(word);
		String schema = name[0].text;
		int id = CatalogFunctions.objectId(connection, kind, schema, name[1].text);
		boolean exists = exists(connection, id);
		if (body) {
			if (!exists) {
				throw new SQLException("Object " + quote(schema) + "." + quote(name[1].text) + " has no specification", "42S02");
			}
			if (!replace && text(connection, id, 1) != null) {
				throw new SQLException("Body of " + quote(schema) + "." + quote(name[1].text) + " already exists", "42S04");
			}
			setText(connection, id, 1, text);
			setValid(connection, id, true);
			return 0;
		}
		if (exists && !replace) {
			throw new SQLException("Object " + quote(schema) + "." + quote(name[1].text) + " already exists", "42S04");
		}
		if (!schemaExists(connection, schema)) {
			throw new SQLException("Schema " + quote(schema) + " not found", "90079");
		}
		String keptBody = exists ? text(connection, id, 1) : null;
		dropProgram(connection, id);
		String subtype = word.startsWith("JAVA") ? "JCLASS" : kind;
		String type = "SCHOBJ";
		Integer parent = null;
		Trigger trigger = null;
		if (kind.equals("TRIG")) {
			trigger = Trigger.parse(connection, text, name[1].end);
			if (trigger.tableName != null) {
				type = "TABOBJ";
				parent = CatalogFunctions.objectId(connection, "TAB", trigger.tableOwner, trigger.tableName);
			}
		}
		CatalogFunctions.recordObject(connection, kind, schema, name[1].text, type, subtype, parent, text);
		if (keptBody != null) {
			setText(connection, id, 1, keptBody);
		}
		setInfo(connection, id, info1(word, text, name[1].end));
		Matcher external = Pattern.compile("(?is)\\bEXTERNAL\\s+'(?:[^']|'')*'\\s+\\S+\\s+USING\\s+(\\w+)").matcher(text);
		if (word.equals("FUNCTION") && external.find()) {
			// INFO2 of an external function: its language, 'C' (C), 'J' (Java), 'S' (C#) or 'P' (Python)
			String language = external.group(1).toUpperCase(Locale.ROOT);
			update(connection, "update SYS.STANDIN_OBJECTS set INFO2 = ? where ID = ?", (int) (language.equals("CS") ? 'S' : language.charAt(0)), id);
		}
		if (kind.equals("PROC")) {
			recordArguments(connection, id, text, name[1].end, word.equals("FUNCTION"));
			routineAlias(connection, schema, name[1].text, true);
		}
		if (trigger != null) {
			trigger.record(connection, id);
		}
		setValid(connection, id, check(connection, id));
		return 0;
	}

	/**
	 * SYSOBJECTS.INFO1 of a program: for a routine 1 a procedure, 0 a function; for a package or class bit 0 its
	 * encryption, bit 3 NOT FINAL (for a Java class: not FINAL), bit 4 NOT INSTANTIABLE (Java: ABSTRACT), bit 5
	 * AUTHID CURRENT_USER.
	 */
	private static long info1(String word, String text, int nameEnd) {
		if (word.equals("PROCEDURE")) {
			return 1;
		}
		if (word.equals("FUNCTION")) {
			return 0;
		}
		int as = keywordAt(text, nameEnd, "AS|IS|\\{");
		String head = (as < 0 ? text : text.substring(0, as)).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (word.startsWith("JAVA")) {
			return (head.contains(" FINAL ") ? 0 : 8) | (head.contains(" ABSTRACT ") ? 16 : 0);
		}
		return (head.contains("WITH ENCRYPTION") ? 1 : 0) | (head.contains("NOT FINAL") ? 8 : 0)
				| (head.contains("NOT INSTANTIABLE") ? 16 : 0) | (head.contains("AUTHID CURRENT_USER") ? 32 : 0);
	}

	/**
	 * The parameters of a procedure or function, from the list in parentheses after its name, into
	 * SYS.STANDIN_ARGUMENTS; a function's result is the row of position 0 without a name.
	 */
	private static void recordArguments(Connection connection, int id, String text, int nameEnd, boolean function) throws SQLException {
		int as = keywordAt(text, nameEnd, "AS|IS|EXTERNAL");
		String head = as < 0 ? text.substring(nameEnd) : text.substring(nameEnd, as);
		int open = head.indexOf('(');
		int returnAt = keywordAt(head, 0, "RETURN");
		int position = 1;
		if (open >= 0 && (returnAt < 0 || open < returnAt)) {
			int close = closing(head, open);
			for (String parameter : splitTopLevel(head.substring(open + 1, Math.min(close, head.length())))) {
				Matcher matcher = Pattern.compile("(?is)(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+(?:(IN\\s+OUT|INOUT|IN|OUT)\\s+)?(.*?)"
						+ "(?:\\s+(?:DEFAULT|:=)\\s+(.*))?").matcher(parameter);
				if (matcher.matches()) {
					Name name = nameAt(matcher.group(1), 0);
					String mode = matcher.group(2) == null ? "IN" : matcher.group(2).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
					insertArgument(connection, id, name.text, position++, matcher.group(3).trim(), mode.equals("INOUT") ? "IN OUT" : mode,
							matcher.group(4));
				}
			}
		}
		if (function && returnAt >= 0) {
			Matcher type = Pattern.compile("(?is)\\s*(.+?)(?:\\s+(?:DETERMINISTIC|PIPELINED|CALCULATE|AUTHID|PARALLEL_ENABLE|RESULT_CACHE)\\b.*)?")
					.matcher(head.substring(returnAt + "RETURN".length()).trim());
			if (type.matches()) {
				insertArgument(connection, id, null, 0, type.group(1).trim(), "OUT", null);
			}
		}
	}

	private static void insertArgument(Connection connection, int id, String name, int position, String type, String mode,
			String defaultValue) throws SQLException {
		Matcher sized = Pattern.compile("(?s)(.*?)\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\)\\s*").matcher(type);
		String typeName = type;
		Integer precision = null;
		Integer scale = null;
		if (sized.matches()) {
			typeName = sized.group(1);
			precision = Integer.valueOf(sized.group(2));
			scale = sized.group(3) == null ? null : Integer.valueOf(sized.group(3));
		}
		try (PreparedStatement statement = connection.prepareStatement("insert into SYS.STANDIN_ARGUMENTS(ID, ARGUMENT_NAME, POSITION, "
				+ "DATA_TYPE, IN_OUT, DATA_PRECISION, DATA_SCALE, DEFAULT_VALUE) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
			statement.setInt(1, id);
			statement.setString(2, name);
			statement.setInt(3, position);
			statement.setString(4, typeName.toUpperCase(Locale.ROOT));
			statement.setString(5, mode);
			statement.setObject(6, precision);
			statement.setObject(7, scale);
			statement.setString(8, defaultValue == null ? null : defaultValue.trim());
			statement.executeUpdate();
		}
	}

	private Object drop(StandInConnection connection, String text, Matcher drop) throws SQLException {
		String word = drop.group(1).toUpperCase(Locale.ROOT);
		int from = drop.end();
		Matcher ifExists = Pattern.compile("(?i)\\s*IF\\s+EXISTS\\s+").matcher(text).region(from, text.length());
		boolean optional = ifExists.lookingAt();
		Name[] name = qualifiedNameAt(connection, text, optional ? ifExists.end() : from);
		int id = CatalogFunctions.objectId(connection, kindOf(word), name[0].text, name[1].text);
		if (!exists(connection, id)) {
			if (word.equals("TRIGGER") || word.equals("FUNCTION") || word.equals("PROCEDURE")) {
				// an H2 trigger or routine (an alias) of the same name
				try (PreparedStatement statement = connection.prepareStatement("DROP " + (word.equals("TRIGGER") ? "TRIGGER " : "ALIAS ")
						+ (optional ? "IF EXISTS " : "") + quote(name[0].text) + "." + quote(name[1].text))) {
					return statement.executeUpdate();
				}
			}
			if (optional) {
				return 0;
			}
			throw new SQLException("Object " + quote(name[0].text) + "." + quote(name[1].text) + " not found", "42S02");
		}
		if (drop.group(2) != null) {
			try (PreparedStatement statement = connection.prepareStatement("delete from SYS.STANDIN_TEXTS where ID = ? and SEQNO = 1")) {
				statement.setInt(1, id);
				statement.executeUpdate();
			}
			return 0;
		}
		dropProgram(connection, id);
		if (kindOf(word).equals("PROC")) {
			routineAlias(connection, name[0].text, name[1].text, false);
		}
		return 0;
	}

	/** Removes a stored program with its texts, parameters and trigger definition. */
	static void dropProgram(Connection connection, int id) throws SQLException {
		for (String table : new String[] { "SYS.STANDIN_ARGUMENTS", "SYS.STANDIN_TRIGGERS" }) {
			try (PreparedStatement statement = connection.prepareStatement("delete from " + table + " where ID = ?")) {
				statement.setInt(1, id);
				statement.executeUpdate();
			}
		}
		CatalogFunctions.dropObject(connection, id);
	}

	private Object alter(StandInConnection connection, String text, Matcher alter) throws SQLException {
		String word = alter.group(1).toUpperCase(Locale.ROOT);
		Name[] name = qualifiedNameAt(connection, text, alter.end());
		int id = CatalogFunctions.objectId(connection, kindOf(word), name[0].text, name[1].text);
		String rest = text.substring(name[1].end).trim();
		String action = rest.toUpperCase(Locale.ROOT);
		if (!exists(connection, id)) {
			if (action.startsWith("COMPILE") && h2ObjectExists(connection, word, name[0].text, name[1].text)) {
				// an H2 routine or trigger: it is there, so it compiles
				return 0;
			}
			throw new SQLException("Object " + quote(name[0].text) + "." + quote(name[1].text) + " not found", "42S02");
		}
		if (action.startsWith("COMPILE")) {
			boolean valid = check(connection, id);
			setValid(connection, id, valid);
			if (!valid) {
				throw new SQLException("Compile failed: what " + quote(name[0].text) + "." + quote(name[1].text) + " stands on is not there", "42000");
			}
			return 0;
		}
		if (word.equals("TRIGGER") && (action.equals("ENABLE") || action.equals("DISABLE"))) {
			try (PreparedStatement statement = connection.prepareStatement("update SYS.STANDIN_TRIGGERS set STATUS = ? where ID = ?")) {
				statement.setString(1, action + "D");
				statement.setInt(2, id);
				statement.executeUpdate();
			}
			return 0;
		}
		Matcher rename = Pattern.compile("(?is)RENAME\\s+TO\\s+").matcher(rest);
		if (word.equals("TRIGGER") && rename.lookingAt()) {
			renameTrigger(connection, id, name[0].text, nameAt(rest, rename.end()).text);
			return 0;
		}
		throw new SQLException("Unsupported ALTER " + word + " form: " + rest, "0A000");
	}

	/** Whether H2 has a routine (for PROCEDURE, FUNCTION) or trigger (TRIGGER) of that name. */
	private static boolean h2ObjectExists(Connection connection, String word, String schema, String name) throws SQLException {
		String sql = word.equals("TRIGGER") ? "select 1 from INFORMATION_SCHEMA.TRIGGERS where TRIGGER_SCHEMA = ? and TRIGGER_NAME = ?"
				: word.matches("PROCEDURE|FUNCTION") ? "select 1 from INFORMATION_SCHEMA.ROUTINES where ROUTINE_SCHEMA = ? and ROUTINE_NAME = ?" : null;
		return sql != null && count(connection, sql.replace("select 1", "select count(*)"), schema, name) > 0;
	}

	/** Records the trigger anew under the new name, its text naming it so, and drops the old one. */
	private void renameTrigger(StandInConnection connection, int id, String schema, String newName) throws SQLException {
		String text = text(connection, id, 0);
		Matcher create = CREATE_PROGRAM.matcher(text);
		create.lookingAt();
		Name[] name = qualifiedNameAt(connection, text, create.end());
		String status;
		try (PreparedStatement statement = connection.prepareStatement("select STATUS from SYS.STANDIN_TRIGGERS where ID = ?")) {
			statement.setInt(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				status = rs.next() ? rs.getString(1) : "ENABLED";
			}
		}
		if (exists(connection, CatalogFunctions.objectId(connection, "TRIG", schema, newName))) {
			throw new SQLException("Object " + quote(schema) + "." + quote(newName) + " already exists", "42S04");
		}
		dropProgram(connection, id);
		String renamed = text.substring(0, name[1].start) + quote(newName) + text.substring(name[1].end);
		create = CREATE_PROGRAM.matcher(renamed);
		create.lookingAt();
		create(connection, renamed, create);
		try (PreparedStatement statement = connection.prepareStatement("update SYS.STANDIN_TRIGGERS set STATUS = ? where ID = ?")) {
			statement.setString(1, status);
			statement.setInt(2, CatalogFunctions.objectId(connection, "TRIG", schema, newName));
			statement.executeUpdate();
		}
	}

	/**
	 * The compile check: a body needs its specification (always there, it is the same object), a trigger its
	 * table or view, and every program its schema.
	 */
	private static boolean check(Connection connection, int id) throws SQLException {
		// Only the schema and the parent object are checked here; the program's text is never
		// parsed, so a program with errors in its body is still marked valid, where the server
		// would compile the body and report them.
		try (PreparedStatement statement = connection.prepareStatement("select count(*) from SYS.STANDIN_OBJECTS O "
				+ "where O.ID = ? and exists (select 1 from SYS.SYSOBJECTS S where S.ID = O.SCHID and S.TYPE$ = 'SCH') "
				+ "and (O.PID = -1 or exists (select 1 from SYS.SYSOBJECTS T where T.ID = O.PID and T.TYPE$ = 'SCHOBJ'))")) {
			statement.setInt(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	/**
	 * What a call of a stored routine runs (the H2 alias each one has, so that H2 takes "CALL s.p(...)" and
	 * "select s.f(...)" as the server does): nothing; it returns normally, giving no value.
	 */
	public static String storedCall(String... arguments) {
		return null;
	}

	/** The H2 alias of a stored routine, for its calls ({@link #storedCall(Object...)}), or its removal. */
	private static void routineAlias(Connection connection, String schema, String name, boolean create) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(create ? "create alias if not exists " + quote(schema) + "."
				+ quote(name) + " for '" + ProgramSystem.class.getName() + ".storedCall'" : "drop alias if exists " + quote(schema) + "." + quote(name))) {
			statement.executeUpdate();
		}
	}

	// ---------------------------------------------------------------- triggers

	/** What a trigger's CREATE says: where it is, when, on what events, and its body. */
	static final class Trigger {
		String baseObjectType = "TABLE";
		String tableOwner;
		String tableName;
		String triggerType;
		String event;
		String columns;
		String referencing;
		String when;
		String body;

		static Trigger parse(StandInConnection connection, String text, int nameEnd) throws SQLException {
			Trigger trigger = new Trigger();
			String rest = text.substring(nameEnd).trim().replaceFirst("(?is)^WITH\\s+ENCRYPTION\\s+", "");
			Matcher timing = Pattern.compile("(?is)(BEFORE|AFTER|INSTEAD\\s+OF)\\s+").matcher(rest);
			if (!timing.lookingAt()) {
				throw new SQLException("Syntax error: BEFORE, AFTER or INSTEAD OF expected in \"" + text + "\"", "42000");
			}
			String when = timing.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
			int on = keywordAt(rest, timing.end(), "ON");
			if (on < 0) {
				throw new SQLException("Syntax error: ON expected in \"" + text + "\"", "42000");
			}
			String events = rest.substring(timing.end(), on).trim();
			Matcher updateOf = Pattern.compile("(?is)UPDATE\\s+OF\\s+(.*?)(?=\\s+OR\\s+|$)").matcher(events);
			if (updateOf.find()) {
				trigger.columns = updateOf.group(1).replace("\"", "").replaceAll("\\s+", "");
				events = events.substring(0, updateOf.start()) + "UPDATE" + events.substring(updateOf.end());
			}
			trigger.event = events.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
			int target = on + 2;
			Matcher place = Pattern.compile("(?is)\\s*(DATABASE|SCHEMA)(?![\\w$#\"])").matcher(rest).region(target, rest.length());
			int after;
			if (place.lookingAt()) {
				trigger.baseObjectType = place.group(1).toUpperCase(Locale.ROOT);
				after = place.end();
				if (trigger.baseObjectType.equals("SCHEMA")) {
					int next = keywordAt(rest, after, "FOR|WHEN|DECLARE|BEGIN|REFERENCING");
					Name schema = next == skipBlanks(rest, after) ? null : nameAt(rest, after);
					trigger.tableOwner = schema == null ? currentSchema(connection) : schema.text;
					after = schema == null ? after : schema.end;
				}
				trigger.triggerType = when;
			} else {
				Name[] table = qualifiedNameAt(connection, rest, target);
				trigger.tableOwner = table[0].text;
				trigger.tableName = table[1].text;
				after = table[1].end;
				trigger.baseObjectType = isView(connection, trigger.tableOwner, trigger.tableName) ? "VIEW" : "TABLE";
			}
			int bodyAt = keywordAt(rest, after, "DECLARE|BEGIN");
			String clauses = bodyAt < 0 ? rest.substring(after) : rest.substring(after, bodyAt);
			trigger.body = bodyAt < 0 ? "" : rest.substring(bodyAt).trim();
			if (trigger.tableName != null) {
				trigger.triggerType = when + (clauses.toUpperCase(Locale.ROOT).matches("(?s).*FOR\\s+EACH\\s+ROW.*") ? " EACH ROW" : " STATEMENT");
			}
			Matcher referencing = Pattern.compile("(?is)REFERENCING\\s+(.*?)(?=\\s+FOR\\s+EACH|\\s+WHEN\\s*\\(|$)").matcher(clauses);
			trigger.referencing = referencing.find() ? referencing.group(1).trim() : null;
			int whenAt = keywordAt(clauses, 0, "WHEN");
			if (whenAt >= 0) {
				int open = clauses.indexOf('(', whenAt);
				trigger.when = open < 0 ? null : clauses.substring(open + 1, Math.min(closing(clauses, open), clauses.length())).trim();
			}
			return trigger;
		}

		void record(Connection connection, int id) throws SQLException {
			try (PreparedStatement statement = connection.prepareStatement("insert into SYS.STANDIN_TRIGGERS(ID, BASE_OBJECT_TYPE, TABLE_OWNER, "
					+ "TABLE_NAME, TRIGGER_TYPE, TRIGGERING_EVENT, COLUMN_NAME, REFERENCING_NAMES, WHEN_CLAUSE, STATUS, TRIGGER_BODY) "
					+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, 'ENABLED', ?)")) {
				statement.setInt(1, id);
				statement.setString(2, baseObjectType);
				statement.setString(3, tableOwner);
				statement.setString(4, tableName);
				statement.setString(5, triggerType);
				statement.setString(6, event);
				statement.setString(7, columns);
				statement.setString(8, referencing);
				statement.setString(9, when);
				statement.setString(10, body);
				statement.executeUpdate();
			}
		}
	}

	private static boolean isView(Connection connection, String schema, String name) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"select 1 from INFORMATION_SCHEMA.VIEWS where TABLE_SCHEMA = ? and TABLE_NAME = ?")) {
			statement.setString(1, schema);
			statement.setString(2, name);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	// ---------------------------------------------------------------- other objects

	private Object other(StandInConnection connection, String text, Matcher other) throws SQLException {
		String verb = text.trim().substring(0, text.trim().indexOf(' ')).toUpperCase(Locale.ROOT);
		String kind = other.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (kind.equals("PUBLIC SYNONYM")) {
			// H2 keeps a public synonym in its schema PUBLIC; SYSOBJECTS lists those as DSYNOM
			Name name = nameAt(text, other.end());
			String rest = text.substring(name.end);
			return update(connection, (verb.equals("DROP") ? "DROP SYNONYM " : "CREATE OR REPLACE SYNONYM ") + "PUBLIC." + quote(name.text) + rest);
		}
		if (kind.equals("DIRECTORY") || kind.equals("CONTEXT") || kind.endsWith("LINK") || kind.equals("PARTITION GROUP")) {
			boolean schemaObject = kind.equals("LINK") || kind.equals("PARTITION GROUP");
			Name[] name = schemaObject ? qualifiedNameAt(connection, text, other.end()) : new Name[] { null, nameAt(text, other.end()) };
			String schema = schemaObject ? name[0].text : null;
			String objectKind = kind.equals("PUBLIC LINK") ? "GDBLINK" : kind.equals("LINK") ? "DBLINK" : kind.equals("DIRECTORY") ? "DIR"
					: kind.equals("CONTEXT") ? "CONTEXT" : "PGROUP";
			int id = CatalogFunctions.objectId(connection, objectKind, schema, name[1].text);
			if (verb.equals("DROP")) {
				if (!CatalogFunctions.dropObject(connection, id)) {
					throw new SQLException("Object " + quote(name[1].text) + " not found", "42S02");
				}
				return 0;
			}
			if (exists(connection, id) && !text.toUpperCase(Locale.ROOT).matches("(?s)\\s*CREATE\\s+OR\\s+REPLACE\\b.*")) {
				throw new SQLException("Object " + quote(name[1].text) + " already exists", "42S04");
			}
			boolean inSchema = objectKind.equals("DBLINK") || objectKind.equals("PGROUP");
			CatalogFunctions.recordObject(connection, objectKind, schema, name[1].text, inSchema ? "SCHOBJ" : objectKind,
					inSchema || objectKind.equals("CONTEXT") ? objectKind : null, null, text);
			if (objectKind.equals("DIR")) {
				// the directory's INFO6 names the directory itself, so that BINTOCHAR(INFO6) gives its path (see directoryPath)
				update(connection, "update SYS.STANDIN_OBJECTS set INFO6 = ID where ID = ?", id);
			}
			return 0;
		}
		if (kind.equals("CONTEXT INDEX")) {
			return contextIndex(connection, text, verb, other.end());
		}
		return operator(connection, text, verb, other.end());
	}

	/** CREATE CONTEXT INDEX n ON s.t(c) [STORAGE ON ts] [LEXER l] ...; ALTER CONTEXT INDEX n ON s.t REBUILD|INCREMENT; DROP CONTEXT INDEX n ON s.t. */
	private static Object contextIndex(StandInConnection connection, String text, String verb, int from) throws SQLException {
		Name name = nameAt(text, from);
		int on = keywordAt(text, name.end, "ON");
		Name[] table = qualifiedNameAt(connection, text, on + 2);
		int id = CatalogFunctions.objectId(connection, "CNTIND", table[0].text, name.text);
		if (verb.equals("DROP")) {
			update(connection, "delete from SYS.STANDIN_CONTEXT_INDEXES where ID = ?", id);
			if (!CatalogFunctions.dropObject(connection, id)) {
				throw new SQLException("Context index " + quote(name.text) + " not found", "42S02");
			}
			return 0;
		}
		if (verb.equals("ALTER")) {
			if (update(connection, "update SYS.STANDIN_CONTEXT_INDEXES set UPD_TIMESTAMP = CURRENT_TIMESTAMP where ID = ?", id) == 0) {
				throw new SQLException("Context index " + quote(name.text) + " not found", "42S02");
			}
			return 0;
		}
		if (exists(connection, id)) {
			throw new SQLException("Context index " + quote(name.text) + " already exists", "42S04");
		}
		int open = text.indexOf('(', table[1].end);
		Name column = nameAt(text, open + 1);
		Integer colid = null;
		try (PreparedStatement statement = connection.prepareStatement("select ORDINAL_POSITION - 1 from INFORMATION_SCHEMA.COLUMNS "
				+ "where TABLE_SCHEMA = ? and TABLE_NAME = ? and COLUMN_NAME = ?")) {
			statement.setString(1, table[0].text);
			statement.setString(2, table[1].text);
			statement.setString(3, column.text);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Column " + quote(table[1].text) + "." + quote(column.text) + " not found", "42S22");
				}
				colid = rs.getInt(1);
			}
		}
		Matcher storage = Pattern.compile("(?is)\\bSTORAGE\\s+ON\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)").matcher(text);
		Integer group = storage.find() ? tablespaceId(connection, nameAt(storage.group(1), 0).text, false) : Integer.valueOf(4);
		Matcher lexer = Pattern.compile("(?is)\\bLEXER\\s+([\\w$#]+)").matcher(text);
		int tableId = CatalogFunctions.objectId(connection, "TAB", table[0].text, table[1].text);
		CatalogFunctions.recordObject(connection, "CNTIND", table[0].text, name.text, "TABOBJ", "CNTIND", tableId, text);
		update(connection, "insert into SYS.STANDIN_CONTEXT_INDEXES(ID, NAME, TABLEID, COLID, UPD_TIMESTAMP, GRPID, WORD_SEG) "
				+ "values (?, ?, ?, ?, CURRENT_TIMESTAMP, ?, ?)", id, name.text, tableId, colid, group, lexer.find() ? lexer.group(1) : "DEFAULT_LEXER");
		return 0;
	}

	/**
	 * CREATE OPERATOR s.op (FUNCTION [s.]f, LEFTARG t|NULL, RIGHTARG t|NULL), one overload each; DROP OPERATOR s.op(l, r).
	 * The operator is an object of SYSOBJECTS, each overload a row of SYS.STANDIN_OPARGS (read by SYSOPARGS) with its
	 * argument types as written, NULL for a missing one.
	 */
	private static Object operator(StandInConnection connection, String text, String verb, int from) throws SQLException {
		List<String> statements = splitStatements(text);
		if (statements.size() > 1) {
			// the operator dialog sends one CREATE OPERATOR per overload, in one text
			for (String statement : statements) {
				Matcher other = OTHER.matcher(statement);
				other.lookingAt();
				operator(connection, statement, verb, other.end());
			}
			return 0;
		}
		Matcher name = Pattern.compile("(?is)\\G\\s*(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.)?\\s*(\"(?:[^\"]|\"\")*\"|[^\\s(]+)\\s*\\(")
				.matcher(text);
		if (!name.find(from)) {
			throw new SQLException("Syntax error: operator name expected in \"" + text + "\"", "42000");
		}
		String schema = name.group(1) == null ? currentSchema(connection) : nameAt(name.group(1), 0).text;
		String op = name.group(2).startsWith("\"") ? nameAt(name.group(2), 0).text : name.group(2);
		int id = CatalogFunctions.objectId(connection, "OPERATOR", schema, op);
		String args = text.substring(name.end(), Math.min(closing(text, name.end() - 1), text.length()));
		if (verb.equals("DROP")) {
			List<String> types = splitTopLevel(args);
			update(connection, "delete from SYS.STANDIN_OPARGS where PID = ? and LEFTARG_TYPE = ? and RIGHTARG_TYPE = ?",
					id, types.get(0).toUpperCase(Locale.ROOT), types.get(1).toUpperCase(Locale.ROOT));
			if (count(connection, "select count(*) from SYS.STANDIN_OPARGS where PID = ?", id) == 0) {
				CatalogFunctions.dropObject(connection, id);
			}
			return 0;
		}
		Matcher function = Pattern.compile("(?is)FUNCTION\\s+").matcher(args);
		if (!function.lookingAt()) {
			throw new SQLException("Syntax error: FUNCTION expected in \"" + text + "\"", "42000");
		}
		Name[] routine = qualifiedNameAt(connection, args, function.end());
		String left = argType(args, "LEFTARG");
		String right = argType(args, "RIGHTARG");
		if (count(connection, "select count(*) from SYS.STANDIN_OPARGS where PID = ? and LEFTARG_TYPE = ? and RIGHTARG_TYPE = ?",
				id, left, right) > 0) {
			throw new SQLException("Operator " + op + " (" + left + ", " + right + ") already exists", "42S04");
		}
		if (!exists(connection, id)) {
			CatalogFunctions.recordObject(connection, "OPERATOR", schema, op, "SCHOBJ", "OPERATOR", null, null);
		}
		byte[] schemaBytes = routine[0].text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] nameBytes = routine[1].text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// INFO1 as the operator dialog decodes it: length, 0, the function's schema, then length, 0, its name
		byte[] info1 = new byte[4 + schemaBytes.length + nameBytes.length];
		info1[0] = (byte) schemaBytes.length;
		System.arraycopy(schemaBytes, 0, info1, 2, schemaBytes.length);
		info1[2 + schemaBytes.length] = (byte) nameBytes.length;
		System.arraycopy(nameBytes, 0, info1, 4 + schemaBytes.length, nameBytes.length);
		update(connection, "insert into SYS.STANDIN_OPARGS(ID, PID, LEFTARG_TYPE, RIGHTARG_TYPE, INFO1) select coalesce(max(ID), 0) + 1, ?, ?, ?, ? "
				+ "from SYS.STANDIN_OPARGS", id, left, right, info1);
		return 0;
	}

	private static String argType(String args, String which) {
		Matcher type = Pattern.compile("(?is)\\b" + which + "\\s+([^,)]+)").matcher(args);
		return type.find() ? type.group(1).trim().toUpperCase(Locale.ROOT) : "NULL";
	}

	/**
	 * A query on a DB link runs on the stand-in database the link names (its HOST/PORT), as the link's user; a private
	 * link of the current schema is found before a public one.
	 */
	private static Object onLink(StandInConnection connection, Matcher onLink) throws SQLException {
		String link = nameAt(onLink.group(2), 0).text;
		String text = null;
		for (int id : new int[] { CatalogFunctions.objectId(connection, "DBLINK", currentSchema(connection), link), CatalogFunctions.objectId(connection, "GDBLINK", null, link) }) {
			text = text == null ? text(connection, id, 0) : text;
		}
		if (text == null) {
			throw new SQLException("Database link " + quote(link) + " not found", "42S02");
		}
		String[] login = linkLogin(text);
		java.util.Properties info = new java.util.Properties();
		info.setProperty("user", login[0]);
		info.setProperty("password", login[1]);
		String address = login[2].replace('/', ':');
		Connection remote = new StandInDriver().connect(StandInDriver.URL_PREFIX + address, info);
		try {
			PreparedStatement statement = remote.prepareStatement(onLink.group(1));
			ResultSet rs = statement.executeQuery();
			org.h2.tools.SimpleResultSet copy = new org.h2.tools.SimpleResultSet();
			java.sql.ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				copy.addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
			}
			while (rs.next()) {
				Object[] row = new Object[meta.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				copy.addRow(row);
			}
			return copy;
		} finally {
			remote.close();
		}
	}

	/** [user, password, connect string] of a link's CREATE text. */
	private static String[] linkLogin(String text) {
		Matcher login = Pattern.compile("(?is)\\bWITH\\s+(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s+IDENTIFIED\\s+BY\\s+(\"(?:[^\"]|\"\")*\"|\\S+)"
				+ "\\s+USING\\s+'((?:[^']|'')*)'").matcher(text);
		if (!login.find()) {
			return new String[] { null, null, null };
		}
		String password = login.group(2).startsWith("\"") ? login.group(2).substring(1, login.group(2).length() - 1).replace("\"\"", "\"") : login.group(2);
		return new String[] { nameAt(login.group(1), 0).text, password, login.group(3).replace("''", "'") };
	}

	/** SF_DBLINK_GET_LOGNAME(schema, link, private flag): the user a link logs in as; null for no such link. */
	public static String linkUser(Connection connection, String schemaName, String linkName, Integer privateFlag) throws SQLException {
		String text = linkText(connection, schemaName, linkName, privateFlag);
		return text == null ? null : linkLogin(text)[0];
	}

	/** SF_DBLINK_GET_CONSTR(schema, link, private flag): the connect string of a link; null for no such link. */
	public static String linkConnectString(Connection connection, String schemaName, String linkName, Integer privateFlag) throws SQLException {
		String text = linkText(connection, schemaName, linkName, privateFlag);
		return text == null ? null : linkLogin(text)[2];
	}

	private static String linkText(Connection connection, String schemaName, String linkName, Integer privateFlag) throws SQLException {
		boolean isPrivate = privateFlag != null && privateFlag == 1;
		return text(connection, CatalogFunctions.objectId(connection, isPrivate ? "DBLINK" : "GDBLINK", isPrivate ? schemaName : null, linkName), 0);
	}

	/**
	 * BINTOCHAR(value): the hexadecimal digits of a binary value; for a directory's INFO6 (which names the directory) the
	 * directory's path, as the server keeps it there.
	 */
	public static String directoryPath(Connection connection, byte[] value) throws SQLException {
		if (value != null && value.length == 8) {
			long id = java.nio.ByteBuffer.wrap(value).getLong();
			try (PreparedStatement statement = connection.prepareStatement("select X.TXT from SYS.STANDIN_OBJECTS O "
					+ "join SYS.STANDIN_TEXTS X on X.ID = O.ID and X.SEQNO = 0 where O.ID = ? and O.TYPE$ = 'DIR'")) {
				statement.setLong(1, id);
				try (ResultSet rs = statement.executeQuery()) {
					if (rs.next()) {
						Matcher path = Pattern.compile("(?is)\\bAS\\s+'((?:[^']|'')*)'").matcher(rs.getString(1));
						return path.find() ? path.group(1).replace("''", "'") : null;
					}
				}
			}
		}
		return CatalogFunctions.binaryToChar(value);
	}

	// ---------------------------------------------------------------- tablespaces

	/**
	 * CREATE [UNDO|HUGE] TABLESPACE with its data files or path; ALTER [HUGE] TABLESPACE ... ONLINE, OFFLINE, RENAME TO,
	 * ADD DATAFILE, RESIZE DATAFILE, DATAFILE ... AUTOEXTEND, RENAME DATAFILE, ADD PATH, CACHE; DROP [HUGE] TABLESPACE.
	 * Kept in SYS.STANDIN_TABLESPACES and its files and paths, read by V$TABLESPACE, V$DATAFILE, V$HUGE_TABLESPACE, ....
	 */
	private Object tablespace(StandInConnection connection, String text, Matcher tablespace) throws SQLException {
		String verb = tablespace.group(1).toUpperCase(Locale.ROOT);
		boolean huge = tablespace.group(2) != null && tablespace.group(2).trim().equalsIgnoreCase("HUGE");
		Name name = nameAt(text, tablespace.end());
		String rest = text.substring(name.end).trim();
		Integer id = tablespaceId(connection, name.text, huge);
		if (verb.equals("CREATE")) {
			if (id != null || tablespaceId(connection, name.text, !huge) != null) {
				throw new SQLException("Tablespace " + quote(name.text) + " already exists", "42S04");
			}
			id = update(connection, "insert into SYS.STANDIN_TABLESPACES(ID, NAME, TYPE$, STATUS$, HUGE) select coalesce(max(ID), 4) + 1, ?, ?, 0, ? "
					+ "from SYS.STANDIN_TABLESPACES", name.text, tablespace.group(2) == null ? 1 : huge ? 1 : 3, huge) > 0
					? tablespaceId(connection, name.text, huge) : null;
			int dataFile = keywordAt(rest, 0, "DATAFILE");
			if (dataFile >= 0) {
				Matcher file = DATA_FILE.matcher(rest).region(dataFile, rest.length());
				while (file.find()) {
					addFile(connection, id, file);
				}
			}
			Matcher path = Pattern.compile("(?is)\\bPATH\\s+'((?:[^']|'')*)'").matcher(rest);
			if (huge && path.find()) {
				update(connection, "insert into SYS.STANDIN_TABLESPACE_PATHS(GROUP_ID, PATH, TYPE$) values (?, ?, 0)", id, path.group(1).replace("''", "'"));
			}
			return 0;
		}
		if (id == null) {
			throw new SQLException("Tablespace " + quote(name.text) + " not found", "42S02");
		}
		if (verb.equals("DROP")) {
			if (id <= 4) {
				throw new SQLException("Tablespace " + quote(name.text) + " belongs to the server", "42000");
			}
			update(connection, "delete from SYS.STANDIN_TABLESPACE_FILES where GROUP_ID = ?", id);
			update(connection, "delete from SYS.STANDIN_TABLESPACE_PATHS where GROUP_ID = ?", id);
			update(connection, "delete from SYS.STANDIN_TABLESPACES where ID = ?", id);
			return 0;
		}
		String action = rest.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (action.equals("ONLINE") || action.equals("OFFLINE")) {
			update(connection, "update SYS.STANDIN_TABLESPACES set STATUS$ = ? where ID = ?", action.equals("ONLINE") ? 0 : 1, id);
		} else if (action.startsWith("RENAME TO ")) {
			String newName = nameAt(rest, rest.toUpperCase(Locale.ROOT).indexOf("TO") + 2).text;
			if (tablespaceId(connection, newName, false) != null || tablespaceId(connection, newName, true) != null) {
				throw new SQLException("Tablespace " + quote(newName) + " already exists", "42S04");
			}
			update(connection, "update SYS.STANDIN_TABLESPACES set NAME = ? where ID = ?", newName, id);
		} else if (action.startsWith("ADD DATAFILE ")) {
			Matcher file = DATA_FILE.matcher(rest);
			while (file.find()) {
				addFile(connection, id, file);
			}
		} else if (action.startsWith("RESIZE DATAFILE ")) {
			Matcher resize = Pattern.compile("(?is)RESIZE\\s+DATAFILE\\s+'((?:[^']|'')*)'\\s+TO\\s+(\\d+)").matcher(rest);
			if (!resize.lookingAt()) {
				throw new SQLException("Syntax error in \"" + text + "\"", "42000");
			}
			long pages = Long.parseLong(resize.group(2)) * 1048576 / PAGE_SIZE;
			file(connection, id, resize.group(1));
			update(connection, "update SYS.STANDIN_TABLESPACE_FILES set FREE_PAGES = FREE_PAGES + ? - TOTAL_SIZE, TOTAL_SIZE = ? "
					+ "where GROUP_ID = ? and PATH = ?", pages, pages, id, resize.group(1).replace("''", "'"));
		} else if (action.startsWith("DATAFILE ")) {
			Matcher extend = Pattern.compile("(?is)DATAFILE\\s+'((?:[^']|'')*)'\\s+AUTOEXTEND\\s+(ON|OFF)(?:\\s+NEXT\\s+(\\d+))?(?:\\s+MAXSIZE\\s+(\\d+))?")
					.matcher(rest);
			if (!extend.lookingAt()) {
				throw new SQLException("Syntax error in \"" + text + "\"", "42000");
			}
			file(connection, id, extend.group(1));
			update(connection, "update SYS.STANDIN_TABLESPACE_FILES set MAX_SIZE = ? where GROUP_ID = ? and PATH = ?",
					extend.group(2).equalsIgnoreCase("OFF") || extend.group(4) == null ? 0 : Long.parseLong(extend.group(4)), id,
					extend.group(1).replace("''", "'"));
		} else if (action.startsWith("RENAME DATAFILE ")) {
			Matcher paths = LITERAL.matcher(rest);
			String from = paths.find() ? paths.group(1).replace("''", "'") : null;
			String to = paths.find() ? paths.group(1).replace("''", "'") : null;
			file(connection, id, from);
			update(connection, "update SYS.STANDIN_TABLESPACE_FILES set PATH = ? where GROUP_ID = ? and PATH = ?", to, id, from);
		} else if (action.startsWith("ADD PATH ")) {
			Matcher path = LITERAL.matcher(rest);
			path.find();
			update(connection, "insert into SYS.STANDIN_TABLESPACE_PATHS(GROUP_ID, PATH, TYPE$) values (?, ?, 0)", id, path.group(1).replace("''", "'"));
		} else if (!action.startsWith("CACHE")) {
			throw new SQLException("Unsupported ALTER TABLESPACE form: " + rest, "0A000");
		}
		return 0;
	}

	/**
	 * SP_TRUNC_TS_FILE(tablespace id, file id, size in megabytes): gives the unused pages of the data file back, down to
	 * the size (0 for as small as its used pages allow); the temporary tablespace's reset.
	 */
	public static void truncateFile(Connection connection, int tablespaceId, int fileId, int size) throws SQLException {
		update(connection, "update SYS.STANDIN_TABLESPACE_FILES set TOTAL_SIZE = greatest(TOTAL_SIZE - FREE_PAGES, ?), "
				+ "FREE_PAGES = greatest(TOTAL_SIZE - FREE_PAGES, ?) - (TOTAL_SIZE - FREE_PAGES) where GROUP_ID = ? and ID = ?",
				size * 1048576L / PAGE_SIZE, size * 1048576L / PAGE_SIZE, tablespaceId, fileId);
	}

	private static void addFile(Connection connection, int id, Matcher file) throws SQLException {
		long pages = Long.parseLong(file.group(2)) * 1048576 / PAGE_SIZE;
		boolean extend = !"OFF".equalsIgnoreCase(file.group(3));
		update(connection, "insert into SYS.STANDIN_TABLESPACE_FILES(GROUP_ID, ID, PATH, TOTAL_SIZE, FREE_PAGES, MAX_SIZE) "
				+ "select ?, coalesce(max(ID) + 1, 0), ?, ?, ?, ? from SYS.STANDIN_TABLESPACE_FILES where GROUP_ID = ?", id,
				file.group(1).replace("''", "'"), pages, pages, extend && file.group(5) != null ? Long.parseLong(file.group(5)) : 0, id);
	}

	/** Refuses a data file the tablespace does not have. */
	private static void file(Connection connection, int id, String path) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select 1 from SYS.STANDIN_TABLESPACE_FILES where GROUP_ID = ? and PATH = ?")) {
			statement.setInt(1, id);
			statement.setString(2, path == null ? null : path.replace("''", "'"));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Data file '" + path + "' not found", "42S02");
				}
			}
		}
	}

	private static Integer tablespaceId(Connection connection, String name, boolean huge) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select ID from SYS.STANDIN_TABLESPACES where NAME = ? and HUGE = ?")) {
			statement.setString(1, name);
			statement.setBoolean(2, huge);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getInt(1) : null;
			}
		}
	}

	// ---------------------------------------------------------------- the store

	static boolean exists(Connection connection, int id) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select 1 from SYS.STANDIN_OBJECTS where ID = ?")) {
			statement.setInt(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static boolean schemaExists(Connection connection, String schema) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select 1 from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME = ?")) {
			statement.setString(1, schema);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The text of an object of the given SEQNO, or null. */
	static String text(Connection connection, int id, int seqno) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select TXT from SYS.STANDIN_TEXTS where ID = ? and SEQNO = ?")) {
			statement.setInt(1, id);
			statement.setInt(2, seqno);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	static void setText(Connection connection, int id, int seqno, String text) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("merge into SYS.STANDIN_TEXTS(ID, SEQNO, TXT) key(ID, SEQNO) values (?, ?, ?)")) {
			statement.setInt(1, id);
			statement.setInt(2, seqno);
			statement.setString(3, text);
			statement.executeUpdate();
		}
	}

	private static void setValid(Connection connection, int id, boolean valid) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("update SYS.STANDIN_OBJECTS set VALID = ? where ID = ?")) {
			statement.setString(1, valid ? "Y" : "N");
			statement.setInt(2, id);
			statement.executeUpdate();
		}
	}

	private static void setInfo(Connection connection, int id, long info1) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("update SYS.STANDIN_OBJECTS set INFO1 = ? where ID = ?")) {
			statement.setLong(1, info1);
			statement.setInt(2, id);
			statement.executeUpdate();
		}
	}

	/**
	 * The server's distributed mode (parameter DPC_MODE) as the stand-in setting norrolix.standin.DPC_MODE (a system
	 * property, or the environment variable NORROLIX_STANDIN_DPC_MODE) gives it; the current value without the setting.
	 */
	public static String dpcModeSetting(String current) {
		String setting = System.getProperty("norrolix.standin.DPC_MODE", System.getenv("NORROLIX_STANDIN_DPC_MODE"));
		return setting == null || setting.trim().isEmpty() ? current : setting.trim();
	}

	/**
	 * DBMS_METADATA.GET_DDL of a stored program: PROCEDURE, FUNCTION, TRIGGER, or the specification (..._SPEC, or
	 * PACKAGE, CLASS, TYPE) or body (..._BODY) of a package, class or type: its stored text; null when there is none.
	 */
	public static String definition(Connection connection, String objectType, String name, String schemaName) throws SQLException {
		String type = objectType == null ? "" : objectType.toUpperCase(Locale.ROOT);
		int seqno = type.endsWith("_BODY") ? 1 : 0;
		String kind = type.replaceFirst("_(SPEC|BODY)$", "");
		if (!kind.matches("PROCEDURE|FUNCTION|TRIGGER|PACKAGE|CLASS|TYPE|PARTITION_GROUP")) {
			return null;
		}
		int id = CatalogFunctions.objectId(connection, kind.equals("PARTITION_GROUP") ? "PGROUP" : kindOf(kind), schemaName, name);
		return exists(connection, id) ? text(connection, id, seqno) : null;
	}
}
