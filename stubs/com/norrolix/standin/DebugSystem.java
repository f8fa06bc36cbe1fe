/*
 * Stands in for the database server's PL/SQL debugger as a plain engine over a stored program's text (ProgramSystem):
 * DBG_INIT(block) takes the debug call block (DECLARE ... BEGIN CALL s.p(values); END), whose run starts at the call's
 * line, goes into the called program's lines (from its BEGIN line to its last line), stops at breakpoints
 * (DBG_ADD_BREAK, DBG_DEL_BREAK), steps by lines (DBG_STEP, DBG_STEP_INTO, DBG_STEP_OUT, DBG_CONTINUE; a stop is the
 * server's "paused" error -9606) and ends after the last line. It shows where it stands (V$DBG_RUNNING, V$DBG_STACK,
 * V$DBG_BREAKPOINTS) and, as the variables of the program's frame, the call's parameters with the values given
 * (V$DBG_VARIABLES, DBG_GET_VAR_VALUE). No PL/SQL is interpreted, so nothing is printed (DBG_GET_OUTPUT). The call block
 * prepared as a call gives the parameter markers' metadata from the program's parameters. One run per connection.
 */
package com.norrolix.standin;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DebugSystem implements StandInConnection.Area {

	/** The server's error code of a debug run that stopped (at a breakpoint or after a step). */
	public static final int PAUSED = -9606;

	/** A debug routine: group 1 its name. */
	private static final Pattern ROUTINE = Pattern.compile("(?is)\\s*(?:call|select)\\s+(DBG_\\w+)\\s*\\(.*");

	/** A query of the debug views. */
	private static final Pattern VIEW = Pattern.compile("(?i)\\bV\\$DBG_(RUNNING|STACK|VARIABLES|BREAKPOINTS)\\b");

	/** The debug call block. */
	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*DECLARE\\b.*\\bBEGIN\\b.*\\bEND\\b\\s*;?\\s*");

	/** The debugger's call of a program alone, with named parameter markers (:NAME): group 1 its arguments. */
	private static final Pattern CALL = Pattern.compile("(?is)\\s*(?:CALL|SELECT)\\s+(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?"
			+ "\\s*\\((.*)\\)\\s*;?\\s*");

	/** A routine named in the block, and the opening of its arguments: group 1 the (perhaps qualified) name. */
	private static final Pattern CALLED = Pattern.compile("(?is)((?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))?)\\s*\\(");

	private static final String[] RUNNING = { "BP_SEQ INT", "SCH_NAME VARCHAR", "PKG_NAME VARCHAR", "METHOD_NAME VARCHAR", "LINE_NUM INT",
			"LINE_CONTENT VARCHAR", "IS_CALL_SQL INT" };

	private static final String[] STACK = { "DEPTH INT", "SCH_NAME VARCHAR", "PKG_NAME VARCHAR", "METHOD_NAME VARCHAR", "LINE_NUM INT",
			"LINE_CONTENT VARCHAR", "PARAM_CONTENT VARCHAR" };

	private static final String[] VARIABLES = { "NAME VARCHAR", "TYPE_NAME VARCHAR", "VALUE VARCHAR" };

	private static final String[] BREAKPOINTS = { "SEQ INT", "SCH_NAME VARCHAR", "PKG_NAME VARCHAR", "METHOD_NAME VARCHAR", "LINE_NUM INT",
			"LINE_CONTENT VARCHAR" };

	/** The run of each connection. */
	private static final Map<StandInConnection, Run> RUNS = Collections.synchronizedMap(new WeakHashMap<StandInConnection, Run>());

	@Override
	public boolean takes(String sql) {
		return sql != null && (ROUTINE.matcher(sql).matches() || VIEW.matcher(sql).find() || BLOCK.matcher(sql).matches() || isNamedCall(sql));
	}

	/** A call whose arguments hold a named marker (:NAME or :"NAME") outside quotes, which H2 does not take. */
	private static boolean isNamedCall(String sql) {
		Matcher call = CALL.matcher(sql);
		return call.matches() && call.group(1).replaceAll("'(?:[^']|'')*'", "''").matches("(?s).*:[\"\\p{javaJavaIdentifierStart}].*");
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		if (BLOCK.matcher(sql).matches() || isNamedCall(sql)) {
			if (params == null) {
				return preparedBlock(connection, sql);
			}
			// a call block run outside the debugger: its call runs nothing, as every call of a stored program
			return 0;
		}
		Matcher routine = ROUTINE.matcher(sql);
		if (routine.matches()) {
			return routine(connection, routine.group(1).toUpperCase(Locale.ROOT), params);
		}
		return view(connection, sql, params);
	}

	// ---------------------------------------------------------------- the run

	/** A place the run can stop: a line of the call block (frame 0) or of the called program (frame 1). */
	private static final class Position {
		final int frame;
		final int line;

		Position(int frame, int line) {
			this.frame = frame;
			this.line = line;
		}
	}

	private static final class BreakPoint {
		int seq;
		String schema;
		String pkg;
		String method;
		int line;
		String content;
	}

	/** A parameter of the called program with the value the call gives it. */
	private static final class Variable {
		String name;
		String type;
		String value;
	}

	private static final class Run {
		String code;
		String[] blockLines;
		int callLine;
		String schema;
		String method;
		String[] programLines = new String[0];
		List<Variable> parameters = new ArrayList<>();
		List<Variable> declared = new ArrayList<>();
		List<Position> positions = new ArrayList<>();
		List<BreakPoint> breakPoints = new ArrayList<>();
		int nextSeq = 1;
		/** Index into positions: -1 before the start; positions.size() when finished. */
		int at = -1;
		int frame;
		long started = System.currentTimeMillis();
		long ended;

		boolean finished() {
			return at >= positions.size();
		}

		Position position() {
			return at < 0 || finished() ? null : positions.get(at);
		}

		String line(int frame, int line) {
			String[] lines = frame == 0 ? blockLines : programLines;
			return line >= 1 && line <= lines.length ? lines[line - 1] : "";
		}

		BreakPoint breakPointAt(Position position) {
			for (BreakPoint bp : breakPoints) {
				boolean inBlock = bp.method == null;
				if (bp.line == position.line && (position.frame == 0 ? inBlock
						: !inBlock && bp.method.equalsIgnoreCase(method) && (bp.schema == null || bp.schema.equalsIgnoreCase(schema)) && bp.pkg == null)) {
					return bp;
				}
			}
			return null;
		}

		/** Moves to the first position from from on with a breakpoint, stopping there; else to the end. */
		void runFrom(int from) throws SQLException {
			for (int i = Math.max(from, 0); i < positions.size(); i++) {
				if (breakPointAt(positions.get(i)) != null) {
					stopAt(i);
				}
			}
			finish();
		}

		void stopAt(int index) throws SQLException {
			if (index >= positions.size()) {
				finish();
				return;
			}
			at = index;
			frame = positions.get(index).frame;
			throw new SQLException("Debugging paused at line " + positions.get(index).line, "HY000", PAUSED);
		}

		void finish() {
			at = positions.size();
			frame = 0;
			if (ended == 0) {
				ended = System.currentTimeMillis();
			}
		}
	}

	private static Run run(StandInConnection connection) throws SQLException {
		Run run = RUNS.get(connection);
		if (run == null) {
			throw new SQLException("No debug run was started (DBG_INIT)", "HY000");
		}
		return run;
	}

	/** The run of a debug call block with its values: the call's line, the called program's lines and parameters. */
	private static Run init(StandInConnection connection, String code) throws SQLException {
		Run run = new Run();
		run.code = code;
		run.blockLines = code.split("\\r?\\n", -1);
		int begin = ProgramSystem.keywordAt(code, 0, "BEGIN");
		for (String declaration : code.substring(0, Math.max(begin, 0)).replaceFirst("(?is)^\\s*DECLARE", "").split(";")) {
			Matcher variable = Pattern.compile("(?s)\\s*(?:--[^\\n]*\\n\\s*)*([\\w$#]+)\\s+(.+?)\\s*").matcher(declaration);
			if (variable.matches()) {
				run.declared.add(variable(variable.group(1).toUpperCase(Locale.ROOT), variable.group(2), null));
			}
		}
		Matcher called = CALLED.matcher(code);
		int from = begin < 0 ? 0 : begin;
		while (called.find(from)) {
			from = called.end();
			ProgramSystem.Name[] name = ProgramSystem.qualifiedNameAt(connection, called.group(1), 0);
			int id = CatalogFunctions.objectId(connection, "PROC", name[0].text, name[1].text);
			String text = ProgramSystem.exists(connection, id) ? ProgramSystem.text(connection, id, 0) : null;
			if (text == null) {
				continue;
			}
			run.schema = name[0].text;
			run.method = name[1].text;
			run.callLine = lineOf(code, called.start());
			run.programLines = text.split("\\r?\\n", -1);
			List<String> arguments = ProgramSystem.splitTopLevel(code.substring(called.end(), Math.min(ProgramSystem.closing(code, called.end() - 1), code.length())));
			try (PreparedStatement statement = connection.prepareStatement("select ARGUMENT_NAME, DATA_TYPE, DATA_PRECISION, DATA_SCALE "
					+ "from SYS.STANDIN_ARGUMENTS where ID = ? and POSITION > 0 order by POSITION")) {
				statement.setInt(1, id);
				try (ResultSet rs = statement.executeQuery()) {
					for (int i = 0; rs.next(); i++) {
						String type = rs.getString(2) + (rs.getObject(3) == null ? "" : "(" + rs.getInt(3) + (rs.getObject(4) == null ? "" : ", " + rs.getInt(4)) + ")");
						run.parameters.add(variable(rs.getString(1), type, i < arguments.size() ? value(arguments.get(i)) : null));
					}
				}
			}
			break;
		}
		if (run.method == null) {
			// no stored program is called: the run goes through the lines of the block's body
			for (int line = lineOf(code, Math.max(begin, 0)) + 1; line < run.blockLines.length; line++) {
				if (!run.blockLines[line - 1].trim().isEmpty() && !run.blockLines[line - 1].trim().startsWith("--")) {
					run.positions.add(new Position(0, line));
				}
			}
			return run;
		}
		run.positions.add(new Position(0, run.callLine));
		int bodyLine = lineOf(String.join("\n", run.programLines), Math.max(ProgramSystem.keywordAt(String.join("\n", run.programLines), 0, "BEGIN"), 0));
		for (int line = bodyLine; line <= run.programLines.length; line++) {
			if (!run.programLines[line - 1].trim().isEmpty()) {
				run.positions.add(new Position(1, line));
			}
		}
		return run;
	}

	private static Variable variable(String name, String type, String value) {
		Variable variable = new Variable();
		variable.name = name;
		variable.type = type;
		variable.value = value;
		return variable;
	}

	/** A literal argument as its value: a string without its quotes, NULL as null, anything else as written. */
	private static String value(String argument) {
		String text = argument.trim();
		if (text.equalsIgnoreCase("NULL")) {
			return null;
		}
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
			return text.substring(1, text.length() - 1).replace("''", "'");
		}
		return text;
	}

	/** The line (from 1) of an index in a text. */
	private static int lineOf(String text, int index) {
		int line = 1;
		for (int i = 0; i < index && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return line;
	}

	// ---------------------------------------------------------------- routines

	private Object routine(StandInConnection connection, String name, List<Object> params) throws SQLException {
		switch (name) {
		case "DBG_INIT":
			RUNS.put(connection, init(connection, String.valueOf(params.get(0))));
			return result("RESULT INT", 0);
		case "DBG_ADD_BREAK":
			return result("SEQ INT", addBreak(run(connection), connection, params));
		case "DBG_DEL_BREAK": {
			Run run = run(connection);
			Object seq = params.get(0);
			run.breakPoints.removeIf(bp -> String.valueOf(bp.seq).equals(String.valueOf(seq)));
			return 0;
		}
		case "DBG_CONTINUE": {
			Run run = run(connection);
			run.runFrom(run.at + 1);
			return 0;
		}
		case "DBG_STEP":
		case "DBG_STEP_INTO": {
			Run run = run(connection);
			Position position = run.position();
			if (position != null && position.frame == 0 && name.equals("DBG_STEP") && run.method != null) {
				// over the call: the program runs, stopping at its breakpoints
				run.runFrom(run.at + 1);
			} else {
				run.stopAt(run.at + 1);
			}
			return 0;
		}
		case "DBG_STEP_OUT":
			run(connection).finish();
			return 0;
		case "DBG_PAUSE":
			// a run goes from stop to stop at once: there is nothing running to pause
			return 0;
		case "DBG_ABORT":
			RUNS.remove(connection);
			return 0;
		case "DBG_SET_FRAME": {
			Run run = run(connection);
			Position position = run.position();
			int depth = Integer.parseInt(String.valueOf(params.get(0)));
			run.frame = position == null ? 0 : Math.max(0, Math.min(depth, position.frame));
			return 0;
		}
		case "DBG_GET_STATUS": {
			Run run = RUNS.get(connection);
			return result("STATUS INT", run == null || run.finished() ? 1 : 0);
		}
		case "DBG_GET_VAR_VALUE": {
			Run run = run(connection);
			for (Variable variable : variables(run)) {
				if (variable.name.equalsIgnoreCase(String.valueOf(params.get(0)))) {
					return result("VALUE VARCHAR", variable.value);
				}
			}
			return result("VALUE VARCHAR", (Object) null);
		}
		case "DBG_GET_OUTPUT":
			return result("OUTPUT VARCHAR", "");
		case "DBG_GET_CODE":
			return result("CODE VARCHAR", run(connection).code);
		case "DBG_GET_EXEC_TIME": {
			Run run = RUNS.get(connection);
			return result("TIME BIGINT", run == null ? 0L : (run.ended == 0 ? System.currentTimeMillis() : run.ended) - run.started);
		}
		default:
			throw new SQLException("Function " + name + " not found", "42S02");
		}
	}

	/**
	 * DBG_ADD_BREAK(schema, package, method, line): a breakpoint on the line of the program (in the call block without
	 * a method; at the call's line when the line is not given), placed on the next line the run stops at; its number.
	 */
	private static int addBreak(Run run, Connection connection, List<Object> params) throws SQLException {
		BreakPoint bp = new BreakPoint();
		bp.schema = params.get(0) == null ? null : String.valueOf(params.get(0));
		bp.pkg = params.get(1) == null ? null : String.valueOf(params.get(1));
		bp.method = params.get(2) == null ? null : String.valueOf(params.get(2));
		int line = params.get(3) == null ? 0 : Integer.parseInt(String.valueOf(params.get(3)));
		int frame = bp.method == null ? 0 : 1;
		String[] lines = run.programLines;
		if (frame == 1 && !(bp.method.equalsIgnoreCase(run.method) && (bp.schema == null || bp.schema.equalsIgnoreCase(run.schema)))) {
			// a program the run does not call: placed on its own text
			int id = CatalogFunctions.objectId(connection, "PROC", bp.schema == null ? ProgramSystem.currentSchema(connection) : bp.schema, bp.method);
			String text = ProgramSystem.text(connection, id, 0);
			lines = text == null ? new String[0] : text.split("\\r?\\n", -1);
		} else {
			for (Position position : run.positions) {
				if (position.frame == frame && position.line >= (line <= 0 && frame == 0 ? run.callLine : line)) {
					line = position.line;
					break;
				}
			}
			if (frame == 0) {
				lines = run.blockLines;
			}
		}
		if (line < 1 || line > lines.length) {
			return -1;
		}
		bp.line = line;
		bp.content = lines[line - 1];
		for (BreakPoint placed : run.breakPoints) {
			if (placed.line == bp.line && String.valueOf(placed.method).equalsIgnoreCase(String.valueOf(bp.method))) {
				return placed.seq;
			}
		}
		bp.seq = run.nextSeq++;
		run.breakPoints.add(bp);
		return bp.seq;
	}

	/** The variables of the run's current frame: the program's parameters, or the block's declared variables. */
	private static List<Variable> variables(Run run) {
		return run.frame == 1 ? run.parameters : run.declared;
	}

	private static org.h2.tools.SimpleResultSet result(String column, Object value) {
		org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
		String[] parts = column.split(" ");
		rs.addColumn(parts[0], parts[1].equals("INT") ? Types.INTEGER : parts[1].equals("BIGINT") ? Types.BIGINT : Types.VARCHAR, 0, 0);
		rs.addRow(value);
		return rs;
	}

	// ---------------------------------------------------------------- views

	/** A query of the debug views: each view named is given as the rows of the run, and the query runs on H2. */
	private static Object view(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Run run = RUNS.get(connection);
		StringBuffer h2 = new StringBuffer();
		Matcher view = VIEW.matcher(sql);
		while (view.find()) {
			String name = view.group(1).toUpperCase(Locale.ROOT);
			List<Object[]> rows = run == null ? new ArrayList<Object[]>() : rows(run, name);
			String[] columns = name.equals("RUNNING") ? RUNNING : name.equals("STACK") ? STACK : name.equals("VARIABLES") ? VARIABLES : BREAKPOINTS;
			view.appendReplacement(h2, Matcher.quoteReplacement(rowsQuery(columns, rows)));
		}
		view.appendTail(h2);
		PreparedStatement statement = connection.prepareStatement(h2.toString());
		for (int i = 0; params != null && i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
		return statement.executeQuery();
	}

	private static List<Object[]> rows(Run run, String view) {
		List<Object[]> rows = new ArrayList<>();
		Position position = run.position();
		switch (view) {
		case "RUNNING":
			if (position != null) {
				BreakPoint bp = run.breakPointAt(position);
				rows.add(new Object[] { bp == null ? 0 : bp.seq, position.frame == 1 ? run.schema : null, null, position.frame == 1 ? run.method : null,
						position.line, run.line(position.frame, position.line), position.frame == 0 ? 1 : 0 });
			}
			break;
		case "STACK":
			if (position != null) {
				rows.add(new Object[] { 0, null, null, null, position.frame == 0 ? position.line : run.callLine,
						run.line(0, position.frame == 0 ? position.line : run.callLine), "" });
				if (position.frame == 1) {
					StringBuilder parameters = new StringBuilder();
					for (Variable variable : run.parameters) {
						parameters.append(parameters.length() == 0 ? "" : ", ").append(variable.name).append("=").append(variable.value == null ? "NULL" : variable.value);
					}
					rows.add(new Object[] { 1, run.schema, null, run.method, position.line, run.line(1, position.line), "(" + parameters + ")" });
				}
			}
			break;
		case "VARIABLES":
			if (position != null) {
				for (Variable variable : variables(run)) {
					rows.add(new Object[] { variable.name, variable.type, variable.value });
				}
			}
			break;
		default:
			for (BreakPoint bp : run.breakPoints) {
				rows.add(new Object[] { bp.seq, bp.schema, bp.pkg, bp.method, bp.line, bp.content });
			}
		}
		return rows;
	}

	/** A subquery giving the rows with the columns (name and type each), as literals. */
	private static String rowsQuery(String[] columns, List<Object[]> rows) {
		StringBuilder sql = new StringBuilder("(SELECT ");
		List<String> names = new ArrayList<>();
		for (String column : columns) {
			names.add(column.substring(0, column.indexOf(' ')));
		}
		if (rows.isEmpty()) {
			for (int i = 0; i < columns.length; i++) {
				sql.append(i == 0 ? "" : ", ").append("CAST(NULL AS ").append(columns[i].substring(columns[i].indexOf(' ') + 1)).append(") ").append(names.get(i));
			}
			return sql.append(" WHERE FALSE)").toString();
		}
		sql.append("* FROM (VALUES ");
		for (int r = 0; r < rows.size(); r++) {
			sql.append(r == 0 ? "(" : ", (");
			for (int i = 0; i < columns.length; i++) {
				Object value = rows.get(r)[i];
				String literal = value == null ? "NULL" : value instanceof Number ? value.toString() : "'" + value.toString().replace("'", "''") + "'";
				sql.append(i == 0 ? "" : ", ").append("CAST(").append(literal).append(" AS ").append(columns[i].substring(columns[i].indexOf(' ') + 1)).append(")");
			}
			sql.append(")");
		}
		return sql.append(") T(").append(String.join(", ", names)).append("))").toString();
	}

	// ---------------------------------------------------------------- the block prepared as a call

	/**
	 * The debug call block prepared as a call: its parameter markers ('?', :NAME) with the mode and type of the called
	 * program's parameter each stands for (IN and VARCHAR elsewhere). Only its parameter metadata can be read.
	 */
	private static CallableStatement preparedBlock(StandInConnection connection, String block) throws SQLException {
		List<int[]> markers = new ArrayList<>();
		List<String> typeNames = new ArrayList<>();
		Matcher called = CALLED.matcher(block);
		int begin = Math.max(ProgramSystem.keywordAt(block, 0, "BEGIN"), 0);
		List<String[]> parameters = new ArrayList<>();
		int argumentsStart = -1;
		int argumentsEnd = -1;
		if (called.find(begin)) {
			ProgramSystem.Name[] name = ProgramSystem.qualifiedNameAt(connection, called.group(1), 0);
			argumentsStart = called.end();
			argumentsEnd = ProgramSystem.closing(block, called.end() - 1);
			try (PreparedStatement statement = connection.prepareStatement("select IN_OUT, DATA_TYPE from SYS.STANDIN_ARGUMENTS "
					+ "where ID = ? and POSITION > 0 order by POSITION")) {
				statement.setInt(1, CatalogFunctions.objectId(connection, "PROC", name[0].text, name[1].text));
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						parameters.add(new String[] { rs.getString(1), rs.getString(2) });
					}
				}
			}
		}
		int argument = 0;
		int depth = 0;
		for (int i = 0; i < block.length(); i++) {
			char c = block.charAt(i);
			if (c == '\'' || c == '"') {
				int end = block.indexOf(c, i + 1);
				i = end < 0 ? block.length() : end;
			} else if (c == '-' && block.startsWith("--", i)) {
				int end = block.indexOf('\n', i);
				i = end < 0 ? block.length() : end;
			} else if (i >= argumentsStart && i < argumentsEnd && c == ',' && depth == 0) {
				argument++;
			} else if (c == '(' && i >= argumentsStart && i < argumentsEnd) {
				depth++;
			} else if (c == ')' && i >= argumentsStart && i < argumentsEnd) {
				depth--;
			} else if (c == '?' || (c == ':' && i + 1 < block.length() && (block.charAt(i + 1) == '"' || Character.isJavaIdentifierStart(block.charAt(i + 1))))) {
				String[] parameter = i >= argumentsStart && i < argumentsEnd && argument < parameters.size() ? parameters.get(argument) : new String[] { "IN", "VARCHAR" };
				String mode = String.valueOf(parameter[0]).toUpperCase(Locale.ROOT);
				markers.add(new int[] { mode.equals("IN OUT") ? ParameterMetaData.parameterModeInOut : mode.equals("OUT") ? ParameterMetaData.parameterModeOut
						: ParameterMetaData.parameterModeIn, sqlType(parameter[1]) });
				typeNames.add(parameter[1]);
				if (c == ':' && block.charAt(i + 1) == '"') {
					i = block.indexOf('"', i + 2);
				}
			}
		}
		ParameterMetaData meta = (ParameterMetaData) Proxy.newProxyInstance(ParameterMetaData.class.getClassLoader(),
				new Class<?>[] { ParameterMetaData.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameterCount":
						return markers.size();
					case "getParameterMode":
						// A parameter number outside 1 to the marker count throws
						// IndexOutOfBoundsException here, where ParameterMetaData throws
						// SQLException.
						return markers.get((Integer) args[0] - 1)[0];
					case "getParameterType":
						return markers.get((Integer) args[0] - 1)[1];
					case "getParameterTypeName":
						return typeNames.get((Integer) args[0] - 1);
					case "isNullable":
						return ParameterMetaData.parameterNullableUnknown;
					// Unlike ParameterMetaData, which defines isSigned, getPrecision, getScale and
					// getParameterClassName for every parameter, these throw
					// SQLFeatureNotSupportedException here.
					default:
						throw new SQLFeatureNotSupportedException(method.getName() + " of the debug call block");
					}
				});
		boolean[] closed = { false };
		return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getParameterMetaData":
						return meta;
					case "close":
						closed[0] = true;
						return null;
					case "isClosed":
						return closed[0];
					case "getConnection":
						return connection;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return block;
					default:
						// Every other method throws here, including execute and the setters. So
						// does isWrapperFor, which a JDBC statement answers with true or false.
						throw new SQLFeatureNotSupportedException(method.getName() + " of the debug call block; the debugger runs it (DBG_INIT)");
					}
				});
	}

	private static int sqlType(String typeName) {
		String type = String.valueOf(typeName).toUpperCase(Locale.ROOT);
		if (type.matches("INT|INTEGER|PLS_INTEGER|SMALLINT|TINYINT|BYTE")) {
			return Types.INTEGER;
		}
		if (type.equals("BIGINT")) {
			return Types.BIGINT;
		}
		if (type.matches("NUMBER|NUMERIC|DEC|DECIMAL")) {
			return Types.DECIMAL;
		}
		if (type.matches("FLOAT|DOUBLE|REAL|DOUBLE PRECISION")) {
			return Types.DOUBLE;
		}
		if (type.equals("DATE")) {
			return Types.DATE;
		}
		if (type.startsWith("TIMESTAMP") || type.equals("DATETIME")) {
			return Types.TIMESTAMP;
		}
		if (type.matches("CLOB|TEXT|LONGVARCHAR")) {
			return Types.CLOB;
		}
		if (type.matches("BLOB|IMAGE|LONGVARBINARY")) {
			return Types.BLOB;
		}
		return Types.VARCHAR;
	}
}
