package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.impl.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * Base of the tool's DAOs. Besides running SQL on the current session (JdbcDao), it builds the
 * pieces of catalog queries the DAOs share: the name or id filter of the object filter, the
 * privilege check that keeps only the objects the current user may see, and the restriction of
 * the dynamic views to the node the session is connected to.
 * <p>
 * The privilege check joins the schema of the object (alias SCH_OBJ_INNER) and the user owning
 * the schema (alias USER_OBJ_INNER): getCheckPrivStrFrom() goes after the object's table in the
 * FROM clause, getCheckPrivStrWhere(...) into its WHERE clause.
 */
public class ToolJdbcDao extends JdbcDao {

	/** Alias of the schema of the checked object. */
	protected static final String CHECK_PRIV_SCHEMA_ALIAS = "SCH_OBJ_INNER";
	/** Alias of the user owning that schema. */
	protected static final String CHECK_PRIV_USER_ALIAS = "USER_OBJ_INNER";

	/**
	 * Runs the queries one after another, each with the processor at the same index, and returns
	 * the results in the same order.
	 */
	protected Object[] select(String[] sqls, ResultSetProcessor<?>[] processors) {
		// The processors array needs at least as many entries as sqls, or the loop throws
		// ArrayIndexOutOfBoundsException; the results follow the order of the queries.
		Object[] results = new Object[sqls.length];
		for (int i = 0; i < sqls.length; i++) {
			results[i] = select(sqls[i], processors[i]);
		}
		return results;
	}

	/**
	 * The tables the privilege check of an object in a schema needs, to append after the object's
	 * table in a FROM clause (it starts with a comma).
	 */
	protected String getCheckPrivStrFrom() {
		return getCheckPrivStrFrom(true);
	}

	/**
	 * As {@link #getCheckPrivStrFrom()}; for an object outside schemas (public link, directory,
	 * public synonym: inSchema false) the check needs no table and this gives "".
	 */
	protected String getCheckPrivStrFrom(boolean inSchema) {
		if (!inSchema) {
			return "";
		}
		// Gives ", SYSOBJECTS SCH_OBJ_INNER, SYSOBJECTS USER_OBJ_INNER". The leading comma lets it
		// follow the object's table directly, and getCheckPrivStrWhere relies on these two
		// aliases.
		return new StringBuilder(", SYSOBJECTS ").append(CHECK_PRIV_SCHEMA_ALIAS).append(", SYSOBJECTS ")
				.append(CHECK_PRIV_USER_ALIAS).toString();
	}

	/**
	 * The condition that keeps the objects the current user has a privilege on: the schema column
	 * of the object joins its schema and the schema's owner, and the server's privilege check is
	 * asked with the object id to check (privObjIdColumn) and the object's own id (objIdColumn).
	 */
	protected String getCheckPrivStrWhere(String schIdColumn, String privObjIdColumn, String objIdColumn) {
		return getCheckPrivStrWhere(schIdColumn, privObjIdColumn, objIdColumn, true);
	}

	/**
	 * As {@link #getCheckPrivStrWhere(String, String, String)}; objects outside schemas (inSchema
	 * false) are visible to every user, as in the export of user objects, and the condition is
	 * always true.
	 */
	protected String getCheckPrivStrWhere(String schIdColumn, String privObjIdColumn, String objIdColumn,
			boolean inSchema) {
		if (!inSchema) {
			// An always-true term, so callers can join it with " and " whether or not the object
			// is in a schema.
			return "1 = 1";
		}
		String sch = CHECK_PRIV_SCHEMA_ALIAS;
		String user = CHECK_PRIV_USER_ALIAS;
		// The column arguments are inserted as written, without quoting, so they must be column
		// expressions. With schIdColumn "O.SCHID" this starts "SCH_OBJ_INNER.ID = O.SCHID and
		// USER_OBJ_INNER.SUBTYPE$ = 'USER' and ...".
		return new StringBuilder().append(sch).append(".ID = ").append(schIdColumn)
				.append(" and ").append(user).append(".SUBTYPE$ = 'USER'")
				.append(" and ").append(sch).append(".PID = ").append(user).append(".ID")
				.append(" and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ").append(privObjIdColumn).append(", ")
				.append(user).append(".ID, ").append(user).append(".INFO1, ").append(objIdColumn).append(") = 1")
				.toString();
	}

	/**
	 * The object filter on the columns NAME and ID of the queried table; see
	 * {@link #getSymbolStr(String, boolean, boolean, String, String)}.
	 */
	protected String getSymbolStr(String symbol, boolean name, boolean like) {
		return getSymbolStr(symbol, name, like, "NAME", "ID");
	}

	/**
	 * The object filter: with name set, the name column equals the symbol, or with like set
	 * contains it; otherwise the id column equals the symbol.
	 */
	protected String getSymbolStr(String symbol, boolean name, boolean like, String nameColumn, String idColumn) {
		StringBuilder sb = new StringBuilder();
		if (!name) {
			// The id is compared as a quoted string literal too, the same as a name.
			return sb.append(idColumn).append(" = ").append(quote(symbol)).toString();
		}
		if (like) {
			// Symbol AB gives NAME like '%AB%'. A % or _ inside the symbol is not escaped, so it
			// still acts as a wildcard.
			return sb.append(nameColumn).append(" like ").append(quote("%" + symbol + "%")).toString();
		}
		return sb.append(nameColumn).append(" = ").append(quote(symbol)).toString();
	}

	/**
	 * The schema filter for objects: the schema column of the object refers to a schema that
	 * matches the symbol as in {@link #getSymbolStr(String, boolean, boolean)}.
	 */
	protected String getSchemaSymbolStr(String schSymbol, boolean schName, boolean schLike, String schIdColumn) {
		// The inner filter uses the NAME and ID columns of SYSOBJECTS in the subquery, not the
		// outer query's columns.
		return new StringBuilder(schIdColumn).append(" in (select ID from SYSOBJECTS where TYPE$ = 'SCH' and ")
				.append(getSymbolStr(schSymbol, schName, schLike)).append(")").toString();
	}

	/**
	 * The extra condition the DAOs put on dynamic views: a single server keeps all its rows.
	 */
	protected String getSeqnoStr() {
		return "1 = 1";
	}

	/**
	 * The value as a SQL string literal, single quotes doubled; null gives NULL.
	 */
	private static String quote(String value) {
		if (value == null) {
			return "NULL";
		}
		// O'Brien becomes 'O''Brien', so a quote in the value cannot end the literal.
		return new StringBuilder("'").append(value.replace("'", "''")).append("'").toString();
	}
}
