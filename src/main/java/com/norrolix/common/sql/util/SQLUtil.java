package com.norrolix.common.sql.util;

import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import dm.lexer.Lexer;
import dm.lexer.Token;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQL text helpers: quoting of names and values, the server's data types and privileges, and the
 * splitting of scripts into statements.
 */
public class SQLUtil {
	/** Shown in place of a large object value. */
	public static final String COLUMN_VALUE_BLOB = "<BLOB>";
	public static final String COLUMN_VALUE_CLOB = "<CLOB>";

	/**
	 * The column data types, character types first: [0] VARCHAR, [1] VARCHAR2, [2] CHAR,
	 * [3] CHARACTER.
	 */
	public static final String[] DM_DB_TYPES = { "VARCHAR", "VARCHAR2", "CHAR", "CHARACTER", "NUMERIC", "DECIMAL", "DEC",
			"NUMBER", "INTEGER", "INT", "BIGINT", "TINYINT", "BYTE", "SMALLINT", "BINARY", "VARBINARY", "REAL", "FLOAT",
			"DOUBLE", "DOUBLE PRECISION", "BIT", "DATE", "TIME", "TIMESTAMP", "TIME WITH TIME ZONE",
			"TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE", "DATETIME", "INTERVAL YEAR", "INTERVAL YEAR TO MONTH",
			"INTERVAL MONTH", "INTERVAL DAY", "INTERVAL DAY TO HOUR", "INTERVAL DAY TO MINUTE", "INTERVAL DAY TO SECOND",
			"INTERVAL HOUR", "INTERVAL HOUR TO MINUTE", "INTERVAL HOUR TO SECOND", "INTERVAL MINUTE",
			"INTERVAL MINUTE TO SECOND", "INTERVAL SECOND", "TEXT", "LONGVARCHAR", "IMAGE", "LONGVARBINARY", "BLOB", "CLOB",
			"BFILE" };

	/** The types a procedure parameter or variable can take: [0] VARCHAR, [2] INT. */
	public static final String[] DM_DB_TYPES_FOR_PROC = { "VARCHAR", "CHAR", "INT", "BIGINT", "SMALLINT", "TINYINT",
			"NUMERIC", "DECIMAL", "NUMBER", "REAL", "FLOAT", "DOUBLE", "BIT", "BINARY", "VARBINARY", "DATE", "TIME",
			"TIMESTAMP", "DATETIME", "TEXT", "IMAGE", "BLOB", "CLOB", "BOOLEAN", "CURSOR" };

	/** The types an external table column can take. */
	public static final String[] DM_DB_TYPES_FOR_ETAB = { "VARCHAR", "VARCHAR2", "CHAR", "CHARACTER", "NUMERIC",
			"DECIMAL", "NUMBER", "INTEGER", "INT", "BIGINT", "TINYINT", "BYTE", "SMALLINT", "REAL", "FLOAT", "DOUBLE",
			"BIT", "DATE", "TIME", "TIMESTAMP", "DATETIME" };

	public static final String[] PRIV_TABLE_VIEW = { "ALL", "SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES", "ALTER",
			"INDEX" };
	public static final String[] PRIV_COLUMN = { "ALL", "SELECT", "INSERT", "UPDATE", "REFERENCES" };
	public static final String[] PRIV_PC = { "EXECUTE" };
	public static final String[] PRIV_PF = { "EXECUTE" };
	public static final String[] PRIV_SEQ = { "SELECT" };
	public static final String[] PRIV_DOMAIN = { "USAGE" };
	public static final String[] PRIV_DIR = { "ALL", "READ", "WRITE" };
	public static final String[] PRIV_CONTEXT = { "ALL", "SELECT", "UPDATE" };

	/**
	 * Bit values of the password policy checks; [1]..[5] are summed to the policy value, [0] is
	 * "no check".
	 */
	public static final int[] passwordPolicysId = { 0, 1, 2, 4, 8, 16 };

	/**
	 * These type groups are compared through in(), so case and surrounding white space do not
	 * matter.
	 */
	private static final String[] CHARACTER_TYPES = { "VARCHAR", "VARCHAR2", "CHAR", "CHARACTER" };
	private static final String[] EXACT_NUMERIC_TYPES = { "NUMERIC", "DECIMAL", "DEC", "NUMBER" };
	private static final String[] BINARY_TYPES = { "BINARY", "VARBINARY" };
	private static final String[] BLOB_TYPES = { "BLOB", "IMAGE", "LONGVARBINARY", "BFILE" };
	private static final String[] CLOB_TYPES = { "CLOB", "TEXT", "LONGVARCHAR" };
	private static final String[] TIME_WITH_FRACTION_TYPES = { "TIME", "TIMESTAMP", "DATETIME", "TIME WITH TIME ZONE",
			"TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE" };
	private static final String[] IDENTITY_TYPES = { "INT", "INTEGER", "BIGINT", "SMALLINT", "TINYINT", "BYTE",
			"NUMERIC", "DECIMAL", "DEC", "NUMBER" };

	/**
	 * The comparison ignores case and surrounding white space; a null type is in no list.
	 */
	private static boolean in(String type, String[] types) {
		if (type == null) {
			return false;
		}
		String t = type.trim();
		for (String s : types) {
			if (s.equalsIgnoreCase(t)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- names and values

	/** Doubles every double quote, for a name written inside double quotes. */
	public static String processDoubleQuoteOfName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/** Doubles every single quote, for a value written inside single quotes. */
	public static String processSingleQuoteOfName(String name) {
		return name == null ? null : name.replace("'", "''");
	}

	/** Undoes processDoubleQuoteOfName. */
	public static String removeDoubleQuoteOfName(String name) {
		// Every pair of quotes becomes one quote; a lone quote is left as it is.
		return name == null ? null : name.replace("\"\"", "\"");
	}

	/** The name as a quoted identifier: abc"d gives "abc""d". */
	public static String addDoubleQuoteToName(String name) {
		// A null name is treated as an empty one.
		return "\"" + processDoubleQuoteOfName(name == null ? "" : name) + "\"";
	}

	public static String processDatabaseObjectName(String schemaName, String objectName) {
		return processDatabaseObjectName(schemaName, objectName, true);
	}

	/**
	 * "SCHEMA"."NAME", or "NAME" alone when there is no schema. Without quoting the names are
	 * joined as they are.
	 */
	public static String processDatabaseObjectName(String schemaName, String objectName, boolean quote) {
		String name = quote ? addDoubleQuoteToName(objectName) : objectName;
		// An empty schema counts as none.
		if (schemaName == null || schemaName.isEmpty()) {
			return name;
		}
		return (quote ? addDoubleQuoteToName(schemaName) : schemaName) + "." + name;
	}

	/**
	 * A name as an argument of an export/import command line: in escaped double quotes so the
	 * tool keeps its case, e.g. \"abc\".
	 */
	public static String processSpecial4CmdExe(String name) {
		if (name == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for the
		// quotes are not doubled again: a"b becomes \"a\"b\".
		return "\\\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\\\"";
	}

	/**
	 * A login name or password as a command line argument: wrapped in double quotes, with
	 * backslashes and double quotes escaped.
	 */
	public static String processSpecialCharacter(String value) {
		if (value == null) {
			return null;
		}
		// Uses the same order as processSpecial4CmdExe: a\b"c becomes "a\\b\"c".
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** How many times quote occurs in text. */
	public static int getQuoteCount(String text, String quote) {
		if (text == null || quote == null || quote.isEmpty()) {
			return 0;
		}
		int count = 0;
		int index = text.indexOf(quote);
		while (index >= 0) {
			count++;
			// The search resumes after the whole match, so matches never overlap: "aa" occurs once
			// in "aaa".
			index = text.indexOf(quote, index + quote.length());
		}
		return count;
	}

	public static boolean isRowIdOrRowNum(String columnName) {
		return "ROWID".equalsIgnoreCase(columnName) || "ROWNUM".equalsIgnoreCase(columnName);
	}

	/**
	 * Whether the definition text of a class object is in fact a type: it begins with
	 * [CREATE [OR REPLACE]] TYPE.
	 */
	public static boolean classIsType(String ddl) {
		if (ddl == null) {
			return false;
		}
		Lexer lexer = new Lexer(ddl);
		Token t = lexer.next();
		if (t != null && t.is("CREATE")) {
			t = lexer.next();
			if (t != null && t.is("OR")) {
				// The word after OR is passed over without being looked at; the word after that
				// must be TYPE.
				lexer.next();
				t = lexer.next();
			}
		}
		return t != null && t.is("TYPE");
	}

	/** The first SQLException in the cause chain, or null. */
	public static SQLException getSqlException(Throwable e) {
		Throwable t = e;
		while (t != null) {
			if (t instanceof SQLException) {
				return (SQLException) t;
			}
			// Stops on an exception whose cause is itself, which would otherwise loop forever.
			if (t.getCause() == t) {
				break;
			}
			t = t.getCause();
		}
		return null;
	}

	/** A structured value as text: NAME(attr1, attr2, ...), an array as (e1, e2, ...). */
	public static String convertStructTOstr(Object value) throws SQLException {
		if (value instanceof Struct) {
			Struct struct = (Struct) value;
			// A struct without a type name shows only its bracketed attributes.
			StringBuilder sb = new StringBuilder(struct.getSQLTypeName() == null ? "" : struct.getSQLTypeName());
			appendElements(sb, struct.getAttributes());
			return sb.toString();
		} else if (value instanceof Array) {
			StringBuilder sb = new StringBuilder();
			Object elements = ((Array) value).getArray();
			// An array of primitives is not an Object[], so it is written as one element through
			// its toString.
			appendElements(sb, elements instanceof Object[] ? (Object[]) elements : new Object[] { elements });
			return sb.toString();
		}
		return value == null ? null : value.toString();
	}

	private static void appendElements(StringBuilder sb, Object[] elements) throws SQLException {
		sb.append('(');
		for (int i = 0; elements != null && i < elements.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(convertStructTOstr(elements[i]));
		}
		sb.append(')');
	}

	/**
	 * The value as a SQL literal for a column of the given type: NULL, a number as it is, a date
	 * or time as DATE/TIME/TIMESTAMP '...', binary as 0x..., anything else in single quotes.
	 * With forLike the text is not quoted.
	 */
	public static String getStrValue(Object value, int sqlType, String typeName, boolean forLike) {
		if (value == null) {
			return "NULL";
		}
		// Checked before forLike, so binary values are written as hex even for LIKE: the bytes 1
		// and -1 give 0x01FF.
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder("0x");
			for (byte b : (byte[]) value) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		}
		String text = value.toString();
		if (forLike) {
			// Only single quotes are doubled; no enclosing quotes or type prefix are added.
			return processSingleQuoteOfName(text);
		}
		switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				// A numeric column given something other than a Number, such as a String, gets a
				// quoted literal.
				return value instanceof Number ? text : "'" + processSingleQuoteOfName(text) + "'";
			case Types.BIT:
			case Types.BOOLEAN:
				if (value instanceof Boolean) {
					// Booleans become 1 and 0.
					return ((Boolean) value) ? "1" : "0";
				}
				return "'" + processSingleQuoteOfName(text) + "'";
			case Types.DATE:
				if (value instanceof Date) {
					// A new SimpleDateFormat is made for each call, since its instances must not
					// be shared between threads. It formats in the default time zone.
					// java.sql.Date, Time and Timestamp are Dates too, so they are formatted here,
					// and a Timestamp keeps only milliseconds.
					return "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format((Date) value) + "'";
				}
				return "DATE '" + processSingleQuoteOfName(text) + "'";
			case Types.TIME:
				if (value instanceof Date) {
					return "TIME '" + new SimpleDateFormat("HH:mm:ss").format((Date) value) + "'";
				}
				return "TIME '" + processSingleQuoteOfName(text) + "'";
			case Types.TIMESTAMP:
				if (value instanceof Date) {
					return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) value) + "'";
				}
				return "TIMESTAMP '" + processSingleQuoteOfName(text) + "'";
			default:
				return "'" + processSingleQuoteOfName(text) + "'";
		}
	}

	/** Whether values of the JDBC type are written as quoted text. */
	public static boolean isStringValue(int sqlType) {
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return true;
			default:
				return false;
		}
	}

	/** Whether text can be stored in a column of the JDBC type. */
	public static boolean isValidValue(int sqlType, String text) {
		if (text == null) {
			// A null text is always valid; getStrValue writes it as NULL.
			return true;
		}
		String v = text.trim();
		try {
			switch (sqlType) {
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
					// toBigIntegerExact throws ArithmeticException for a fraction: 1.0 and 1E3
					// pass, 1.5 does not. An empty text throws NumberFormatException and fails.
					new BigDecimal(v).toBigIntegerExact();
					return true;
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.NUMERIC:
				case Types.DECIMAL:
					// Any decimal text passes, including exponent forms.
					new BigDecimal(v);
					return true;
				case Types.BIT:
				case Types.BOOLEAN:
					return v.equals("0") || v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false");
				case Types.DATE:
					return parses(v, "yyyy-MM-dd");
				case Types.TIME:
					return parses(v, "HH:mm:ss") || parses(v, "HH:mm:ss.SSS");
				case Types.TIMESTAMP:
					// Patterns are tried from the longest, and each must use up the whole text.
					return parses(v, "yyyy-MM-dd HH:mm:ss.SSS") || parses(v, "yyyy-MM-dd HH:mm:ss") || parses(v, "yyyy-MM-dd");
				case Types.BINARY:
				case Types.VARBINARY:
					String hex = v.startsWith("0x") || v.startsWith("0X") ? v.substring(2) : v;
					// A bare 0x or an empty text passes, since zero digits match.
					return hex.matches("[0-9a-fA-F]*");
				default:
					return true;
			}
		} catch (NumberFormatException | ArithmeticException e) {
			return false;
		}
	}

	private static boolean parses(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		// Non-lenient, so a month 13 or a day past the month's end is rejected instead of rolled
		// over. The index check rejects trailing text: 12:00:00.5 fails HH:mm:ss and passes
		// HH:mm:ss.SSS.
		format.setLenient(false);
		java.text.ParsePosition position = new java.text.ParsePosition(0);
		return format.parse(value, position) != null && position.getIndex() == value.length();
	}

	// ---------------------------------------------------------------- data types

	public static boolean isBLOB(String typeName) {
		return in(typeName, BLOB_TYPES);
	}

	public static boolean isCLOB(String typeName) {
		return in(typeName, CLOB_TYPES);
	}

	/** A large object type, shown as &lt;BLOB&gt; or &lt;CLOB&gt;. */
	public static boolean isBigData(String typeName) {
		return isBLOB(typeName) || isCLOB(typeName);
	}

	/** Whether the type takes a length or precision. */
	public static boolean canModifyPrecision(String typeName) {
		return in(typeName, CHARACTER_TYPES) || in(typeName, EXACT_NUMERIC_TYPES) || in(typeName, BINARY_TYPES)
				|| in(typeName, new String[] { "FLOAT", "DOUBLE", "BIT" }) || isInterval(typeName);
	}

	/** Whether the type takes a scale (digits after the point, fraction of seconds). */
	public static boolean canModifyScale(String typeName) {
		return in(typeName, EXACT_NUMERIC_TYPES) || in(typeName, TIME_WITH_FRACTION_TYPES)
				|| (isInterval(typeName) && typeName.toUpperCase().trim().endsWith("SECOND"));
	}

	private static boolean isInterval(String typeName) {
		return typeName != null && typeName.trim().toUpperCase().startsWith("INTERVAL");
	}

	/** Default [size, scale] of a new column of the type. */
	public static int[] getDefaultSizeAndScale(String typeName) {
		if (in(typeName, CHARACTER_TYPES) || in(typeName, BINARY_TYPES)) {
			// CHAR, CHARACTER and BINARY default to length 1; the varying types default to 50.
			return new int[] { in(typeName, new String[] { "CHAR", "CHARACTER", "BINARY" }) ? 1 : 50, 0 };
		} else if (in(typeName, EXACT_NUMERIC_TYPES)) {
			return new int[] { 10, 0 };
		} else if (in(typeName, new String[] { "FLOAT", "DOUBLE" })) {
			return new int[] { 53, 0 };
		} else if (in(typeName, new String[] { "REAL" })) {
			return new int[] { 24, 0 };
		} else if (in(typeName, TIME_WITH_FRACTION_TYPES)) {
			return new int[] { 0, 6 };
		} else if (isInterval(typeName)) {
			// Intervals get leading precision 2, and a seconds fraction of 6 only when the type
			// ends in SECOND.
			return new int[] { 2, typeName.toUpperCase().trim().endsWith("SECOND") ? 6 : 0 };
		} else if (in(typeName, new String[] { "BIT" })) {
			return new int[] { 1, 0 };
		}
		// Types not listed above get [0, 0].
		return new int[] { 0, 0 };
	}

	/**
	 * [size, scale] of a column as the catalog reports it, reduced to what the type shows: a type
	 * without precision shows 0, one without scale shows scale 0.
	 */
	public static int[] getSizeScale(String typeName, int size, int scale) {
		int[] sizeScale = new int[] { size, scale };
		// For example, INT reported as [10, 0] gives [0, 0], DATE with scale 6 gives scale 0, and
		// NUMBER [10, 2] stays as it is.
		if (!canModifyPrecision(typeName)) {
			sizeScale[0] = 0;
		}
		if (!canModifyScale(typeName)) {
			sizeScale[1] = 0;
		}
		return sizeScale;
	}

	/**
	 * Whether the [size, scale] given are allowed for the type on a database with pages of
	 * pageSizeKB kilobytes; a character row can hold at most about half a page.
	 */
	public static boolean[] isValidPrecisionAndScale(String typeName, int pageSizeKB, int[] sizeScale) {
		// sizeScale must hold at least two elements. For a type not listed below, both results
		// stay true.
		int size = sizeScale[0];
		int scale = sizeScale[1];
		boolean[] valid = new boolean[] { true, true };
		if (in(typeName, CHARACTER_TYPES) || in(typeName, BINARY_TYPES)) {
			// The limit is half a page less 4 bytes: 8 KB pages give 8 * 1024 / 2 - 4 = 4092. A
			// page size of 0 or less uses 8188, the value the formula gives for 16 KB.
			int max = pageSizeKB <= 0 ? 8188 : pageSizeKB * 1024 / 2 - 4;
			valid[0] = size >= 1 && size <= max;
			// Scale 7 or 8 on a character type is what getRealTypeName writes as (n CHAR); any
			// other scale but 0 is refused.
			valid[1] = scale == 0 || scale == 7 || scale == 8;
		} else if (in(typeName, EXACT_NUMERIC_TYPES)) {
			valid[0] = size >= 1 && size <= 38;
			// Scale may go down to -84 but never above the size, so NUMBER(5,6) is refused.
			valid[1] = scale >= -84 && scale <= 127 && scale <= size;
		} else if (in(typeName, new String[] { "FLOAT", "DOUBLE" })) {
			valid[0] = size >= 1 && size <= 126;
		} else if (in(typeName, TIME_WITH_FRACTION_TYPES)) {
			valid[1] = scale >= 0 && scale <= 9;
		} else if (isInterval(typeName)) {
			valid[0] = size >= 1 && size <= 9;
			valid[1] = scale >= 0 && scale <= 9;
		}
		return valid;
	}

	/**
	 * The type as written in DDL: VARCHAR(50), NUMBER(10,2), TIMESTAMP(6), INTERVAL DAY(2) TO
	 * SECOND(6), or the bare name for a type without size.
	 */
	public static String getRealTypeName(String typeName, Object size, Object scale) {
		if (typeName == null) {
			return null;
		}
		String type = typeName.trim();
		String sizeText = size == null ? "" : size.toString().trim();
		String scaleText = scale == null ? "" : scale.toString().trim();
		// A size of 0, or no size, means no bracket is written for it.
		boolean hasSize = !sizeText.isEmpty() && !sizeText.equals("0");
		String upper = type.toUpperCase();
		if (in(type, TIME_WITH_FRACTION_TYPES)) {
			if (scaleText.isEmpty()) {
				return type;
			}
			int space = upper.indexOf(' ');
			// The fraction goes after the first word: TIME WITH TIME ZONE with scale 6 gives
			// TIME(6) WITH TIME ZONE. An empty scale gives the bare name, while scale 0 still
			// gives TIME(0).
			return space < 0 ? type + "(" + scaleText + ")" : type.substring(0, space) + "(" + scaleText + ")" + type.substring(space);
		}
		if (isInterval(type)) {
			int to = upper.indexOf(" TO ");
			String lead = to < 0 ? type : type.substring(0, to);
			String tail = to < 0 ? "" : type.substring(to);
			String text = lead + (hasSize ? "(" + sizeText + ")" : "");
			if (upper.endsWith("SECOND") && !scaleText.isEmpty() && !scaleText.equals("0")) {
				// INTERVAL SECOND with size 2 and scale 6 gives INTERVAL SECOND(2,6), and INTERVAL
				// DAY TO SECOND gives INTERVAL DAY(2) TO SECOND(6). Scale 0 writes no fraction.
				return to < 0 ? lead + "(" + (hasSize ? sizeText + "," : "") + scaleText + ")" : text + tail + "(" + scaleText + ")";
			}
			return text + tail;
		}
		if (!canModifyPrecision(type) || !hasSize) {
			return type;
		}
		// VARCHAR with size 50 and scale 7 or 8 gives VARCHAR(50 CHAR).
		if (in(type, CHARACTER_TYPES) && (scaleText.equals("7") || scaleText.equals("8"))) {
			return type + "(" + sizeText + " CHAR)";
		}
		// NUMBER with size 10 and scale 2 gives NUMBER(10,2); scale 0 gives NUMBER(10).
		if (canModifyScale(type) && !scaleText.isEmpty() && !scaleText.equals("0")) {
			return type + "(" + sizeText + "," + scaleText + ")";
		}
		return type + "(" + sizeText + ")";
	}

	public static boolean hasIdentity(String typeName) {
		return in(typeName, IDENTITY_TYPES);
	}

	/** Whether a full text (context) index can be made on a column of the type. */
	public static boolean canCreateContextIndex(String typeName) {
		return in(typeName, CHARACTER_TYPES) || isCLOB(typeName) || isBLOB(typeName);
	}

	/** Whether an ordinary index can be made on a column of the type. */
	public static boolean canCreateCommonIndex(String typeName) {
		// A null type name passes, since it is neither a large object nor BOOLEAN.
		return !isBigData(typeName) && !"BOOLEAN".equalsIgnoreCase(typeName == null ? null : typeName.trim());
	}

	// ---------------------------------------------------------------- splitting scripts

	/** The statements of the script, without positions. */
	public static List<String> splitSqls(String text, String split) {
		List<String> sqls = new ArrayList<String>();
		for (Pair<String, SqlPosition> pair : splitSqlAndPositions(text, split)) {
			sqls.add(pair.getKey());
		}
		return sqls;
	}

	public static List<String> splitSqls(Reader reader, String split) {
		return splitSqls(readAll(reader), split);
	}

	public static List<Pair<String, SqlPosition>> splitSqlAndPositions(Reader reader, String split) {
		return splitSqlAndPositions(readAll(reader), split, false);
	}

	public static List<Pair<String, SqlPosition>> splitSqlAndPositions(String text, String split) {
		return splitSqlAndPositions(text, split, false);
	}

	/**
	 * The statements of the script with their positions in it, in order.
	 * @param keepDelimiter whether a plain statement keeps its closing ';'
	 */
	public static List<Pair<String, SqlPosition>> splitSqlAndPositions(String text, String split, boolean keepDelimiter) {
		final List<Pair<String, SqlPosition>> list = new ArrayList<Pair<String, SqlPosition>>();
		new SQLLexer(text, split, keepDelimiter).parse(new SQLLexer.SQLLexerListener() {
			@Override
			public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
				list.add(new Pair<String, SqlPosition>(sql, sqlPosition));
			}

			@Override
			public void parseEnd() {
			}

			// Errors are dropped, so the list holds whatever statements were found before a
			// failure.
			@Override
			public void parseError(Exception e) {
			}
		});
		return list;
	}

	/**
	 * The statements an editor's text is checked by: the script's statements for the SQL editor
	 * (split true), the whole text as one program otherwise. Null for empty text.
	 */
	public static List<Pair<String, SqlPosition>> parseSqls(String text, boolean split) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		if (split) {
			return splitSqlAndPositions(text, null, false);
		}
		List<Pair<String, SqlPosition>> list = new ArrayList<Pair<String, SqlPosition>>();
		// The whole text counts as one statement, starting at offset 0 and running its full
		// length.
		list.add(new Pair<String, SqlPosition>(text, new SqlPosition(0, text.length(), 0)));
		return list;
	}

	/**
	 * Splits the script on a thread of its own, giving each statement to the listener as it is
	 * found; parseError is told of a failure and parseEnd is always called last.
	 */
	public static void splitSqlsInThread(final Reader reader, final String split, final SQLLexer.SQLLexerListener listener) {
		Thread thread = new Thread("SQL-SPLIT-THREAD") {
			@Override
			public void run() {
				try {
					new SQLLexer(reader, split, false).parse(new SQLLexer.SQLLexerListener() {
						@Override
						public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
							listener.sqlStatementFound(sql, sqlPosition);
						}

						@Override
						public void parseEnd() {
						}

						@Override
						public void parseError(Exception e) {
							listener.parseError(e);
						}
					});
				} catch (Exception e) {
					// Exceptions thrown by the lexer reach the listener on this thread, not on the
					// caller's.
					listener.parseError(e);
				} finally {
					listener.parseEnd();
				}
			}
		};
		// As a daemon, the thread does not keep the JVM running; all listener calls happen on it.
		thread.setDaemon(true);
		thread.start();
	}

	private static String readAll(Reader reader) {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		try {
			// Stops at the first read that gives no characters (-1 at the end). The reader is not
			// closed here.
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			// IOException is rethrown unchecked, so the Reader overloads pass it to their callers
			// as IllegalStateException.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
