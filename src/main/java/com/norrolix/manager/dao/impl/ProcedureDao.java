/*
 * Reads and writes the database's stored procedures, functions and external functions through
 * catalog SQL and generated DDL. Every listing query starts from PROC_SELECT, adds filters, and
 * hands its rows to procProcessor. procProcessor picks Procedure, Function or ExternalFunction for
 * each row from the object type and the stored text. fillProcedure then completes a listed routine
 * from its DDL, using bodyStart to split the header options from the body, and buildDDL joins them
 * back, so a body loaded by fillProcedure can be edited and written again. Built drop and compile
 * DDL ends in a semicolon for display, and strip removes it before the statement is executed.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stored procedures and functions (SYSOBJECTS subtype PROC, told apart by ALL_OBJECTS), their
 * parameters (ALL_ARGUMENTS) and text (SYSTEXTS), and external functions.
 */
@Service
public class ProcedureDao extends ToolJdbcDao implements IProcedureDao {

	/** Schemas whose routines belong to the server itself. */
	private static final String SYSTEM_SCHEMAS = "('SYS', 'SYSDBA', 'SYSAUDITOR', 'SYSSSO', 'CTISYS')";

	/**
	 * The eight selected columns are read by position in procProcessor, so their order must stay
	 * in step with it. The join to ALL_OBJECTS keeps only PROCEDURE and FUNCTION rows and supplies
	 * the type. The left join takes only the SEQNO 0 text row, so a routine without stored text
	 * still appears, with a null TXT.
	 */
	private static final String PROC_SELECT = "select P.ID PROC_ID, P.NAME PROC_NAME, P.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, P.VALID, A.OBJECT_TYPE, X.TXT"
			+ " from SYSOBJECTS P join SYSOBJECTS S on P.SCHID = S.ID"
			+ " join ALL_OBJECTS A on A.OWNER = S.NAME and A.OBJECT_NAME = P.NAME and A.OBJECT_TYPE in ('PROCEDURE', 'FUNCTION')"
			+ " left join SYSTEXTS X on X.ID = P.ID and X.SEQNO = 0"
			+ " where P.TYPE$ = 'SCHOBJ' and P.SUBTYPE$ = 'PROC' and S.TYPE$ = 'SCH'";

	/**
	 * Sort columns handed to CatalogFilter.order, with P.NAME passed as its fallback.
	 */
	private static final String[] ORDER_COLUMNS = { "P.NAME", "S.NAME", "P.CRTDATE" };

	/**
	 * Finds the EXTERNAL clause in a function's text. Group 1 is a single-quoted path in which a
	 * doubled quote stands for one, group 2 is a double-quoted or bare name, and group 3 is the
	 * language word. For EXTERNAL '/lib/a.so' "F" USING java the groups are /lib/a.so, "F" and
	 * java.
	 */
	private static final Pattern EXTERNAL = Pattern.compile(
			"\\bEXTERNAL\\s+'((?:[^']|'')*)'\\s+(\"(?:[^\"]|\"\")*\"|\\S+)\\s+USING\\s+(\\w+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Builds the row mapper shared by all listing queries; a non-null fixedSchema is set on every
	 * row in place of a Schema built from columns 4 and 5.
	 */
	private static ResultSetProcessor<List<Procedure>> procProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Procedure>>() {
			@Override
			public List<Procedure> process(ResultSet rs) throws SQLException {
				List<Procedure> list = new ArrayList<>();
				while (rs.next()) {
					// Null text becomes "", so the pattern match and the encryption test below
					// also work for routines without a SEQNO 0 text row.
					String text = StringUtil.trimToEmpty(rs.getString(8));
					Procedure proc;
					// A FUNCTION becomes an ExternalFunction only when its text holds an EXTERNAL
					// clause, and a plain Function otherwise; any other object type becomes a
					// Procedure.
					if ("FUNCTION".equalsIgnoreCase(rs.getString(7))) {
						Matcher matcher = EXTERNAL.matcher(text);
						if (matcher.find()) {
							ExternalFunction function = new ExternalFunction();
							// Doubled single quotes in the path are turned back into one, undoing
							// the escape that the pattern allows.
							function.setRefDir(matcher.group(1).replace("''", "'"));
							function.setRefFuncName(unquote(matcher.group(2)));
							function.setExtType(extTypeOf(matcher.group(3)));
							proc = function;
						} else {
							proc = new Function();
						}
					} else {
						proc = new Procedure();
					}
					proc.setId(rs.getString(1));
					proc.setName(rs.getString(2));
					proc.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					Schema schema = fixedSchema;
					if (schema == null) {
						schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
					}
					proc.setSchema(schema);
					// Only a VALID of "N", in any case, marks the routine invalid; null or empty
					// counts as valid.
					proc.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
					// Encryption is judged here from the SEQNO 0 text only; fillProcedure repeats
					// the test on the full DDL.
					proc.setEncrypted(text.toUpperCase(Locale.ROOT).contains("WITH ENCRYPTION"));
					list.add(proc);
				}
				return list;
			}
		};
	}

	/**
	 * Maps the USING word to a type code, ignoring case; any word not listed, such as C, gives
	 * TYPE_C.
	 */
	private static int extTypeOf(String language) {
		switch (language.toUpperCase(Locale.ROOT)) {
		case "JAVA":
			return ExternalFunction.TYPE_JAVA;
		case "CS":
			return ExternalFunction.TYPE_CS;
		case "PYTHON2":
			return ExternalFunction.TYPE_PYTHON2;
		case "PYTHON3":
			return ExternalFunction.TYPE_PYTHON3;
		default:
			return ExternalFunction.TYPE_C;
		}
	}

	/**
	 * Strips one pair of surrounding double quotes and turns doubled inner quotes into one, so
	 * "My""F" becomes My"F; a lone " or an unquoted name is returned as is.
	 */
	private static String unquote(String name) {
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		return name;
	}

	/** type 1 asks for the server's own routines, 2 for the others, anything else for all. */
	private static void appendType(StringBuilder sql, int type) {
		if (type == 1) {
			sql.append(" and S.NAME in ").append(SYSTEM_SCHEMAS);
		} else if (type == 2) {
			sql.append(" and S.NAME not in ").append(SYSTEM_SCHEMAS);
		}
	}

	/** bStandAlong asks for functions, otherwise procedures. */
	@Override
	public List<Procedure> getProcedures(Schema schema, boolean bStandAlong, int type) {
		// The object type is always bound as a parameter: FUNCTION when bStandAlong is set,
		// PROCEDURE otherwise.
		StringBuilder sql = new StringBuilder(PROC_SELECT).append(" and A.OBJECT_TYPE = ?");
		List<Object> params = new ArrayList<>();
		params.add(bStandAlong ? "FUNCTION" : "PROCEDURE");
		// A schema id, when present, wins over the name; it must parse as a long, or Long.valueOf
		// throws NumberFormatException.
		if (StringUtil.isNotEmpty(schema.getId())) {
			sql.append(" and S.ID = ?");
			params.add(Long.valueOf(schema.getId()));
		} else {
			sql.append(" and S.NAME = ?");
			params.add(schema.getName());
		}
		appendType(sql, type);
		sql.append(" order by P.NAME");
		// The caller's Schema object is passed on, so every returned routine shares that object
		// instead of getting one built per row.
		return select(sql.toString(), params, procProcessor(schema));
	}

	/** Names of a schema's functions (bRef) or procedures. */
	@Override
	public List<String> getProcedureNames(String user, boolean bRef, int objType) {
		// Reads only names; the object type is bound first and the schema name second, matching
		// the order of the placeholders.
		StringBuilder sql = new StringBuilder("select P.NAME from SYSOBJECTS P join SYSOBJECTS S on P.SCHID = S.ID"
				+ " join ALL_OBJECTS A on A.OWNER = S.NAME and A.OBJECT_NAME = P.NAME and A.OBJECT_TYPE = ?"
				+ " where P.SUBTYPE$ = 'PROC' and S.TYPE$ = 'SCH' and S.NAME = ?");
		List<Object> params = new ArrayList<>();
		params.add(bRef ? "FUNCTION" : "PROCEDURE");
		params.add(user);
		appendType(sql, objType);
		sql.append(" order by P.NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> names = new ArrayList<>();
				while (rs.next()) {
					names.add(rs.getString(1));
				}
				return names;
			}
		});
	}

	/**
	 * The schema symbol with its name and like flags, then the routine symbol with its own; system
	 * asks for functions rather than procedures, type as in {@link #getProcedures(Schema, boolean, int)}.
	 */
	private static String buildListSql(List<Object> params, String schema, boolean schName, boolean schLike,
			String symbol, boolean name, boolean like, boolean function, int type) {
		// The first string and its two flags go to CatalogFilter.symbol against S.NAME and S.ID,
		// and the second string and its flags against P.NAME and P.ID. The params list is filled
		// in the same order as the placeholders appear.
		StringBuilder sql = new StringBuilder(PROC_SELECT).append(" and A.OBJECT_TYPE = ?");
		params.add(function ? "FUNCTION" : "PROCEDURE");
		CatalogFilter.symbol(sql, params, schema, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, symbol, name, like, "P.NAME", "P.ID");
		appendType(sql, type);
		return sql.toString();
	}

	@Override
	public List<Procedure> getProcedures(String name, boolean fuzzy, boolean caseSensitive, String owner,
			boolean fuzzyOwner, boolean caseSensitiveOwner, long startRow, long rowCount, boolean system, int type,
			OrderByObject orderby) {
		List<Object> params = new ArrayList<>();
		// Arguments are passed on by position: name and its flags land in buildListSql's schema
		// slot, owner and its flags in the routine slot, and system selects functions.
		StringBuilder sql = new StringBuilder(buildListSql(params, name, fuzzy, caseSensitive, owner, fuzzyOwner,
				caseSensitiveOwner, system, type));
		CatalogFilter.order(sql, orderby, ORDER_COLUMNS, "P.NAME");
		// Ordering is appended before paging wraps the statement. procProcessor gets no fixed
		// schema, so each row builds its own Schema.
		return select(CatalogFilter.page(sql.toString(), startRow, rowCount), params, procProcessor(null));
	}

	@Override
	public int getProceduresCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner,
			boolean caseSensitiveOwner, boolean system, int type) {
		List<Object> params = new ArrayList<>();
		String sql = buildListSql(params, name, fuzzy, caseSensitive, owner, fuzzyOwner, caseSensitiveOwner, system, type);
		// The count reuses the same filtered statement as a subquery, so it counts what the
		// listing query returns before paging; an empty result gives 0.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	/**
	 * Loads the text, parameters and options of a listed routine: the body is the text from its
	 * AS (or IS) on, the part the dialogs edit.
	 */
	@Override
	public void fillProcedure(Procedure proc) {
		// The DDL comes from DBMS_METADATA.GET_DDL and is "" when no row comes back; bodyStart is
		// then -1 and the body is left empty.
		String ddl = getDDL(proc);
		proc.setDDL(ddl);
		proc.setParameters(getParameters(proc));
		String upper = ddl.toUpperCase(Locale.ROOT);
		proc.setEncrypted(upper.contains("WITH ENCRYPTION"));
		// Options are searched only in the upper-cased head before the body, so a word such as
		// DETERMINISTIC inside the body sets no flag. For CREATE FUNCTION F(X INT) RETURN INT
		// DETERMINISTIC AS BEGIN RETURN X; END, the head ends just before AS and the body is AS
		// BEGIN RETURN X; END.
		int bodyStart = bodyStart(ddl);
		String head = bodyStart < 0 ? upper : upper.substring(0, bodyStart);
		proc.setBody(bodyStart < 0 ? "" : ddl.substring(bodyStart).trim());
		// These are plain substring checks on the head. CURRENT_USER is tested before DEFINER, and
		// finding neither gives the default option.
		if (head.contains("AUTHID CURRENT_USER")) {
			proc.setAuthIDOption(Procedure.AUTHID_OPTION_CURRENT_USER);
		} else if (head.contains("AUTHID DEFINER")) {
			proc.setAuthIDOption(Procedure.AUTHID_OPTION_DEFINER);
		} else {
			proc.setAuthIDOption(Procedure.AUTHID_OPTION_DEFAULT);
		}
		proc.setPipelined(head.contains("PIPELINED"));
		proc.setDeterministic(head.contains("DETERMINISTIC"));
		proc.setCalculate(head.contains("CALCULATE"));
		// ExternalFunction fields are parsed again from the full DDL, overwriting the values
		// procProcessor took from the SEQNO 0 text; without a match they are kept.
		if (proc instanceof ExternalFunction) {
			Matcher matcher = EXTERNAL.matcher(ddl);
			if (matcher.find()) {
				ExternalFunction function = (ExternalFunction) proc;
				function.setRefDir(matcher.group(1).replace("''", "'"));
				function.setRefFuncName(unquote(matcher.group(2)));
				function.setExtType(extTypeOf(matcher.group(3)));
			}
		}
	}

	/** Index of the first AS or IS keyword outside parentheses, quotes and comments; -1 when none. */
	static int bodyStart(String ddl) {
		// depth counts open parentheses, so AS or IS inside a parameter list, such as a default
		// using CAST(X AS INT), is not taken as the body start.
		int depth = 0;
		int length = ddl.length();
		for (int i = 0; i < length; i++) {
			char c = ddl.charAt(i);
			// A quoted section is skipped up to the next matching quote character, and the loop's
			// i++ then steps past it; an unclosed quote ends the scan with -1.
			if (c == '\'' || c == '"') {
				int end = ddl.indexOf(c, i + 1);
				i = end < 0 ? length : end;
			} else if (c == '-' && i + 1 < length && ddl.charAt(i + 1) == '-') {
				// A -- comment runs to the newline, or to the end of the text when there is none.
				int end = ddl.indexOf('\n', i);
				i = end < 0 ? length : end;
			} else if (c == '/' && i + 1 < length && ddl.charAt(i + 1) == '*') {
				int end = ddl.indexOf("*/", i + 2);
				i = end < 0 ? length : end + 1;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && (c == 'A' || c == 'a' || c == 'I' || c == 'i') && i + 1 < length
					&& (ddl.charAt(i + 1) == 'S' || ddl.charAt(i + 1) == 's')
					&& (i == 0 || !Character.isLetterOrDigit(ddl.charAt(i - 1)) && ddl.charAt(i - 1) != '_')
					&& (i + 2 == length || !Character.isLetterOrDigit(ddl.charAt(i + 2)) && ddl.charAt(i + 2) != '_')) {
				// A match needs AS or IS in any case, at depth 0, with no letter, digit or
				// underscore on either side, so ALIAS or IS_X never match. For CREATE PROCEDURE
				// P(A INT) IS BEGIN NULL; END the result is the index of IS.
				return i;
			}
		}
		return -1;
	}

	@Override
	public void createProcedure(Procedure proc) {
		// Type 1 makes buildDDL emit a plain CREATE.
		update(buildDDL(proc, 1));
		// The new routine's id and creation date are read back by listing it by schema and name.
		// Only the first row is used, and nothing is set when the lookup finds none.
		List<Procedure> list = getProcedures(proc.getSchemaName(), true, false, proc.getName(), true, false, 0, 0,
				proc instanceof Function, 0, null);
		if (!list.isEmpty()) {
			proc.setId(list.get(0).getId());
			proc.setCreateDate(list.get(0).getCreateDate());
		}
	}

	@Override
	public void modifyProcedure(Procedure proc) {
		update(buildDDL(proc, 2));
	}

	@Override
	public void dropProcedure(Procedure proc) {
		// buildDropDDL ends with a semicolon for display, and strip removes it before execution.
		update(strip(buildDropDDL(proc)));
	}

	private static String strip(String ddl) {
		// Only one trailing semicolon, after trimming, is removed; text without one is returned
		// trimmed.
		String sql = ddl.trim();
		return sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
	}

	/** Arguments in order; the function result is the entry of position 0, of type RETURN. */
	@Override
	public List<Parameter> getParameters(final Procedure procedure) {
		List<Object> params = new ArrayList<>();
		// Matched by owner and name with PACKAGE_NAME null, so routines inside packages are left
		// out; rows come ordered by POSITION.
		params.add(procedure.getSchemaName());
		params.add(procedure.getName());
		return select("select ARGUMENT_NAME, POSITION, DATA_TYPE, IN_OUT, DATA_PRECISION, DATA_SCALE, DATA_LENGTH,"
				+ " DEFAULT_VALUE from ALL_ARGUMENTS where OWNER = ? and OBJECT_NAME = ? and PACKAGE_NAME is null"
				+ " order by POSITION", params, new ResultSetProcessor<List<Parameter>>() {
					@Override
					public List<Parameter> process(ResultSet rs) throws SQLException {
						List<Parameter> list = new ArrayList<>();
						while (rs.next()) {
							Parameter parameter = new Parameter();
							parameter.setProcedure(procedure);
							parameter.setName(StringUtil.trimToEmpty(rs.getString(1)));
							String mode = StringUtil.trimToEmpty(rs.getString(4)).toUpperCase(Locale.ROOT);
							// Position 0 with an empty name is the function result. A mode of IN
							// OUT or INOUT gives INOUT, exactly OUT gives OUT, and anything else,
							// including an empty mode, gives IN.
							if (rs.getInt(2) == 0 && StringUtil.isEmpty(parameter.getName())) {
								parameter.setType(Parameter.TYPE_RETURN);
							} else if (mode.startsWith("IN") && mode.contains("OUT")) {
								parameter.setType(Parameter.TYPE_INOUT);
							} else if (mode.equals("OUT")) {
								parameter.setType(Parameter.TYPE_OUT);
							} else {
								parameter.setType(Parameter.TYPE_IN);
							}
							parameter.setDataType(StringUtil.trimToEmpty(rs.getString(3)));
							int precision = rs.getInt(5);
							// getInt returns 0 for SQL NULL, so when DATA_PRECISION is missing or
							// 0 the DATA_LENGTH is used instead. For example, a VARCHAR with null
							// precision and length 50 gets 50.
							parameter.setPrecision(precision > 0 ? precision : rs.getInt(7));
							parameter.setScale(rs.getInt(6));
							parameter.setDefaultValue(rs.getString(8));
							list.add(parameter);
						}
						return list;
					}
				});
	}

	/** The type text of a parameter: the type name, with precision and scale where given. */
	static String typeText(Parameter parameter) {
		String dataType = StringUtil.trimToEmpty(parameter.getDataType());
		// A type that already has parentheses, or has no positive precision, is used as is.
		if (dataType.contains("(") || parameter.getPrecision() <= 0) {
			return dataType;
		}
		String upper = dataType.toUpperCase(Locale.ROOT);
		// Only the listed character, numeric and binary names get a size. NUMBER with precision 10
		// and scale 2 gives NUMBER(10, 2), VARCHAR with 50 and scale 0 gives VARCHAR(50), and INT
		// with 10 stays INT.
		if (upper.matches("(VAR)?CHAR(ACTER)?|VARCHAR2|NUMBER|NUMERIC|DEC(IMAL)?|(VAR)?BINARY|RAW")) {
			return parameter.getScale() > 0 ? dataType + "(" + parameter.getPrecision() + ", " + parameter.getScale() + ")"
					: dataType + "(" + parameter.getPrecision() + ")";
		}
		return dataType;
	}

	/** The parameter list "(NAME MODE TYPE [DEFAULT x], ...)", empty without parameters; the result entry is left out. */
	static String parameterList(List<Parameter> parameters) {
		StringBuilder sql = new StringBuilder();
		for (Parameter parameter : parameters) {
			if (parameter.getType() == Parameter.TYPE_RETURN) {
				continue;
			}
			// The first entry opens the list and later ones are separated by commas, so a list
			// holding only the result entry yields "".
			sql.append(sql.length() == 0 ? "(" : ", ").append(CatalogFilter.quote(parameter.getName())).append(" ")
					.append(parameter.getTypeText()).append(" ").append(typeText(parameter));
			if (StringUtil.isNotEmpty(parameter.getDefaultValue())) {
				// The default value is appended verbatim, as stored in ALL_ARGUMENTS or as typed
				// in.
				sql.append(" DEFAULT ").append(parameter.getDefaultValue());
			}
		}
		return sql.length() == 0 ? "" : sql.append(")").toString();
	}

	/**
	 * Returns the type text of the first RETURN entry, or "" when there is none, which leaves a
	 * bare RETURN in the DDL.
	 */
	static String returnType(List<Parameter> parameters) {
		for (Parameter parameter : parameters) {
			if (parameter.getType() == Parameter.TYPE_RETURN) {
				return typeText(parameter);
			}
		}
		return "";
	}

	/**
	 * type 1 creates, any other value replaces: the header with parameters, the result type and
	 * options of a function, the AUTHID option, then the body the dialog edits (AS ... is added
	 * when the body does not start with AS or IS).
	 */
	@Override
	public String buildDDL(Procedure procedure, int type) {
		boolean function = procedure instanceof Function;
		StringBuilder sql = new StringBuilder(type == 1 ? "CREATE " : "CREATE OR REPLACE ");
		sql.append(function ? "FUNCTION " : "PROCEDURE ").append(procedure.getFullName());
		// WITH ENCRYPTION goes right after the name, before the parameter list.
		if (procedure.isEncrypted()) {
			sql.append(" WITH ENCRYPTION");
		}
		sql.append(parameterList(procedure.getParameters()));
		if (function) {
			sql.append(StringUtil.LINE_SEPARATOR).append("RETURN ").append(returnType(procedure.getParameters()));
			if (procedure.isDeterministic()) {
				sql.append(" DETERMINISTIC");
			}
			if (procedure.isPipelined()) {
				sql.append(" PIPELINED");
			}
		}
		if (procedure.getAuthIDOption() == Procedure.AUTHID_OPTION_CURRENT_USER) {
			sql.append(StringUtil.LINE_SEPARATOR).append("AUTHID CURRENT_USER");
		} else if (procedure.getAuthIDOption() == Procedure.AUTHID_OPTION_DEFINER) {
			sql.append(StringUtil.LINE_SEPARATOR).append("AUTHID DEFINER");
		}
		String body = StringUtil.trimToEmpty(procedure.getBody());
		sql.append(StringUtil.LINE_SEPARATOR);
		// A result of 0 means the trimmed body already begins with AS or IS, as bodies loaded by
		// fillProcedure do. Any other result, including -1 for an empty body, gets AS prepended,
		// so BEGIN NULL; END becomes AS, a line break, then BEGIN NULL; END.
		if (bodyStart(body) != 0) {
			sql.append("AS").append(StringUtil.LINE_SEPARATOR);
		}
		sql.append(body);
		return sql.toString();
	}

	@Override
	public String getDDL(Procedure procedure) {
		// Whether the procedure is a Function picks the object type passed to GET_DDL.
		return metadata(procedure instanceof Function ? "FUNCTION" : "PROCEDURE", procedure.getName(),
				procedure.getSchemaName());
	}

	private String metadata(String objectType, String name, String schemaName) {
		List<Object> params = new ArrayList<>();
		params.add(objectType);
		params.add(name);
		params.add(schemaName);
		// Bound as object type, name and schema, in that order; no row gives "".
		return select("select DBMS_METADATA.GET_DDL(?, ?, ?)", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		});
	}

	@Override
	public void compileProcedure(Procedure procedure, boolean debug) {
		// The debug flag only adds DEBUG to the ALTER ... COMPILE text; strip drops its trailing
		// semicolon before it runs.
		update(strip(buildCompileProcedureDDL(procedure, debug)));
	}

	@Override
	public void compileProcedure(String ownerName, String objName, boolean isproc, boolean bDebug) {
		update(strip(buildCompileProcedureDDL(ownerName, objName, isproc, bDebug)));
	}

	@Override
	public String buildCompileProcedureDDL(Procedure procedure, boolean debug) {
		// Anything that is not a Function compiles as PROCEDURE, so an ExternalFunction compiles
		// as FUNCTION.
		return buildCompileProcedureDDL(procedure.getSchemaName(), procedure.getName(), !(procedure instanceof Function), debug);
	}

	@Override
	public String buildCompileProcedureDDL(String ownerName, String objName, boolean isproc, boolean bDebug) {
		return new StringBuilder("ALTER ").append(isproc ? "PROCEDURE " : "FUNCTION ").append(CatalogFilter.quote(ownerName))
				.append(".").append(CatalogFilter.quote(objName)).append(" COMPILE").append(bDebug ? " DEBUG;" : ";")
				.toString();
	}

	@Override
	public String buildDropDDL(Procedure procedure) {
		return new StringBuilder("DROP ").append(procedure instanceof Function ? "FUNCTION " : "PROCEDURE ")
				.append(procedure.getFullName()).append(";").toString();
	}

	/** External functions of a schema, or the one with the given id when procName is set. */
	@Override
	public List<ExternalFunction> getExternalFunctions(String schemaName, String procName) {
		// The object type is written into the SQL, and rows whose text has no EXTERNAL clause are
		// dropped below, so plain functions never appear.
		StringBuilder sql = new StringBuilder(PROC_SELECT).append(" and A.OBJECT_TYPE = 'FUNCTION'");
		List<Object> params = new ArrayList<>();
		if (StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and S.NAME = ?");
			params.add(schemaName);
		}
		if (StringUtil.isNotEmpty(procName)) {
			sql.append(" and P.ID = ?");
			// procName holds an object id and must parse as a long.
			params.add(Long.valueOf(procName));
		}
		sql.append(" order by P.NAME");
		List<ExternalFunction> result = new ArrayList<>();
		for (Procedure proc : select(sql.toString(), params, procProcessor(null))) {
			if (proc instanceof ExternalFunction) {
				result.add((ExternalFunction) proc);
			}
		}
		return result;
	}

	@Override
	public void createExternalFunction(ExternalFunction efcnObj) {
		// false makes buildExternalFunctionDDL emit a plain CREATE FUNCTION.
		update(buildExternalFunctionDDL(efcnObj, false));
		// The id is copied from the schema's external function with exactly the same name. If
		// several match, the last one wins; if none does, the id stays as it was.
		List<ExternalFunction> list = getExternalFunctions(efcnObj.getSchemaName(), null);
		for (ExternalFunction function : list) {
			if (function.getName().equals(efcnObj.getName())) {
				efcnObj.setId(function.getId());
			}
		}
	}

	@Override
	public void modifyExternalFunction(ExternalFunction efcnObj) {
		update(buildExternalFunctionDDL(efcnObj, true));
	}

	/** bDrop replaces an existing function. */
	@Override
	public String buildExternalFunctionDDL(ExternalFunction efcnObj, boolean bDrop) {
		StringBuilder sql = new StringBuilder(bDrop ? "CREATE OR REPLACE FUNCTION " : "CREATE FUNCTION ");
		sql.append(efcnObj.getFullName()).append(parameterList(efcnObj.getParameters()));
		sql.append(StringUtil.LINE_SEPARATOR).append("RETURN ").append(returnType(efcnObj.getParameters()));
		// The EXTERNAL clause is written in the shape the EXTERNAL pattern reads back: a path
		// literal, a quoted function name and the USING type name.
		sql.append(StringUtil.LINE_SEPARATOR).append("EXTERNAL ").append(CatalogFilter.literal(efcnObj.getRefDir()))
				.append(" ").append(CatalogFilter.quote(efcnObj.getRefFuncName())).append(" USING ")
				.append(efcnObj.getExtTypeName());
		return sql.toString();
	}

	@Override
	public void createOrReplaceProcedure(String code) {
		// The text is executed exactly as given.
		update(code);
	}

	/** DDL of the routine named by "SCHEMA.NAME" (a bare name is looked up in the current schema). */
	@Override
	public String getDDL(String info) {
		String schemaName;
		String name;
		// Only the first dot splits schema from name, so S.P gives schema S and name P; with no
		// dot, the current schema is queried.
		int dot = info.indexOf('.');
		if (dot < 0) {
			schemaName = select("select CURRENT_SCHEMA()", new ArrayList<Object>(), new ResultSetProcessor<String>() {
				@Override
				public String process(ResultSet rs) throws SQLException {
					return rs.next() ? rs.getString(1) : "";
				}
			});
			name = unquote(info.trim());
		} else {
			schemaName = unquote(info.substring(0, dot).trim());
			name = unquote(info.substring(dot + 1).trim());
		}
		List<Object> params = new ArrayList<>();
		params.add(schemaName);
		params.add(name);
		// max picks a single type when a name is both a procedure and a function. It is null,
		// turned into "", when neither exists, and then "" is returned without calling GET_DDL.
		String type = select("select max(OBJECT_TYPE) from ALL_OBJECTS where OWNER = ? and OBJECT_NAME = ?"
				+ " and OBJECT_TYPE in ('PROCEDURE', 'FUNCTION')", params, new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
					}
				});
		return StringUtil.isEmpty(type) ? "" : metadata(type, name, schemaName);
	}

	/**
	 * The call the debugger runs: a procedure is called with a bind variable per parameter, a
	 * function is selected the same way.
	 */
	@Override
	public String getDebugCallSql(final Procedure proc) {
		List<Parameter> parameters = proc.getParameters();
		// Parameters already attached to the routine are used; only a null or empty list triggers
		// a catalog lookup.
		if (parameters == null || parameters.isEmpty()) {
			parameters = getParameters(proc);
		}
		StringBuilder args = new StringBuilder();
		for (Parameter parameter : parameters) {
			if (parameter.getType() == Parameter.TYPE_RETURN) {
				continue;
			}
			// Each non-result parameter becomes a colon followed by its quoted name, separated by
			// commas; a routine without parameters gets empty parentheses.
			args.append(args.length() == 0 ? "" : ", ").append(":").append(CatalogFilter.quote(parameter.getName()));
		}
		// A function is run through SELECT so its result comes back as a row; everything else runs
		// through CALL.
		if (proc instanceof Function) {
			return "SELECT " + proc.getFullName() + "(" + args + ");";
		}
		return "CALL " + proc.getFullName() + "(" + args + ");";
	}
}
