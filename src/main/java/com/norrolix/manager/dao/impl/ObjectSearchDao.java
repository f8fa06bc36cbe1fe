/*
 * Builds one search query over every catalog object and runs it either as a count or as a sorted,
 * optionally paged list. The query wraps BASE, where TYPE_CODE gives each SYSOBJECTS row a numeric
 * kind, and then filters that row set in a fixed order: the kinds from types(opts), the keyword
 * through CatalogFilter.symbol, the search text, and the creation-date bounds. buildSql fills the
 * SQL text and the params list together, so each value is added in the same order as its
 * placeholder. getObjectsCount and getObjects build the same filter, so a count matches the rows
 * that can be paged.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IObjectSearchDao;
import com.norrolix.manager.model.SearchObject;
import com.norrolix.manager.model.SearchObjectOption;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches every catalog object (SYSOBJECTS) by name, and optionally by definition text, limited
 * to the kinds and creation dates the search options choose. Each row gets the SearchObject type
 * code of its kind.
 */
@Service
public class ObjectSearchDao extends ToolJdbcDao implements IObjectSearchDao {

	/** The SearchObject type code of a SYSOBJECTS row O (schema row S). */
	private static final String TYPE_CODE = "case"
			+ " when O.TYPE$ = 'SCH' then 21"
			+ " when O.TYPE$ = 'UR' and O.SUBTYPE$ = 'USER' then 20"
			+ " when O.TYPE$ = 'UR' and O.SUBTYPE$ = 'ROLE' then 19"
			+ " when O.TYPE$ = 'DIR' then 22"
			+ " when O.TYPE$ = 'DSYNOM' then 23"
			+ " when O.TYPE$ = 'GDBLINK' or O.SUBTYPE$ = 'DBLINK' then 24"
			+ " when O.TYPE$ = 'PROFILE' then 32"
			+ " when O.SUBTYPE$ = 'UTAB' then case when exists (select 1 from ALL_EXTERNAL_TABLES E where E.OWNER = S.NAME"
			+ " and E.TABLE_NAME = O.NAME) then 3 else 1 end"
			+ " when O.SUBTYPE$ = 'STAB' then 2"
			+ " when O.SUBTYPE$ = 'VIEW' then case when exists (select 1 from ALL_MVIEWS M where M.OWNER = S.NAME"
			+ " and M.MVIEW_NAME = O.NAME) then 5 else 4 end"
			+ " when O.SUBTYPE$ = 'PROC' then case when exists (select 1 from ALL_OBJECTS A where A.OWNER = S.NAME"
			+ " and A.OBJECT_NAME = O.NAME and A.OBJECT_TYPE = 'FUNCTION') then 7 else 6 end"
			+ " when O.SUBTYPE$ = 'SEQ' then 9"
			+ " when O.SUBTYPE$ = 'TRIG' then (select case when max(T.BASE_OBJECT_TYPE) like 'DATABASE%' then 10"
			+ " when max(T.BASE_OBJECT_TYPE) like 'SCHEMA%' then 11 when max(T.BASE_OBJECT_TYPE) like 'VIEW%' then 13"
			+ " else 12 end from ALL_TRIGGERS T where T.OWNER = S.NAME and T.TRIGGER_NAME = O.NAME)"
			+ " when O.SUBTYPE$ = 'PKG' then 14"
			+ " when O.SUBTYPE$ in ('CLASS', 'JCLASS') then 15"
			+ " when O.SUBTYPE$ = 'TYPE' then 34"
			+ " when O.SUBTYPE$ = 'SYNOM' then 16"
			+ " when O.SUBTYPE$ = 'DOMAIN' then 17"
			+ " when O.SUBTYPE$ = 'CONTEXT' then 18"
			+ " when O.SUBTYPE$ = 'INDEX' then case when O.NAME like 'CTI$%' then 26 else 25 end"
			+ " when O.SUBTYPE$ = 'CONS' then (select case max(K.TYPE$) when 'P' then 27 when 'F' then 28 when 'C' then 29"
			+ " else 30 end from SYSCONS K where K.ID = O.ID)"
			+ " when O.SUBTYPE$ = 'OPERATOR' then 33"
			+ " else 0 end";

	/**
	 * The left join keeps rows that have no schema row, such as users, roles and schemas
	 * themselves, with a null SCHNAME. The TXT subquery reads only the first text chunk (SEQNO 0),
	 * and max makes it return at most one value.
	 */
	private static final String BASE = "select O.ID, O.NAME, S.NAME SCHNAME, " + TYPE_CODE + " OBJTYPE, O.CRTDATE,"
			+ " (select max(X.TXT) from SYSTEXTS X where X.ID = O.ID and X.SEQNO = 0) TXT"
			+ " from SYSOBJECTS O left join SYSOBJECTS S on O.SCHID = S.ID and S.TYPE$ = 'SCH'";

	/** The type codes the options ask for; all of them without options. */
	static List<Integer> types(SearchObjectOption opts) {
		List<Integer> types = new ArrayList<>();
		// A null options object selects every kind, including profiles, which no option flag can
		// select.
		boolean all = opts == null;
		if (all || opts.isTableType()) {
			// The table option covers three codes; TYPE_CODE gives a user table the external code
			// when ALL_EXTERNAL_TABLES lists it.
			types.add(SearchObject.OBJTYPE_USER_TABLE);
			types.add(SearchObject.OBJTYPE_SYSTEM_TABLE);
			types.add(SearchObject.OBJTYPE_EXTERNAL_TABLE);
		}
		add(types, all || opts.isViewType(), SearchObject.OBJTYPE_VIEW);
		add(types, all || opts.isMViewType(), SearchObject.OBJTYPE_MATERIALIZED_VIEW);
		add(types, all || opts.isProcType(), SearchObject.OBJTYPE_PROCEDURE);
		add(types, all || opts.isFuncType(), SearchObject.OBJTYPE_FUNCTION);
		add(types, all || opts.isSeqType(), SearchObject.OBJTYPE_SEQUENCE);
		// One trigger option covers four codes, which TYPE_CODE tells apart by the base object
		// type in ALL_TRIGGERS.
		if (all || opts.isTrigType()) {
			types.add(SearchObject.OBJTYPE_DATABASE_TRIGGER);
			types.add(SearchObject.OBJTYPE_SCHEMA_TRIGGER);
			types.add(SearchObject.OBJTYPE_TABLE_TRIGGER);
			types.add(SearchObject.OBJTYPE_VIEW_TRIGGER);
		}
		add(types, all || opts.isPkgType(), SearchObject.OBJTYPE_PACKAGE);
		add(types, all || opts.isClassType(), SearchObject.OBJTYPE_CLASS);
		add(types, all || opts.isTypeType(), SearchObject.OBJTYPE_TYPE);
		if (all || opts.isSynonymType()) {
			types.add(SearchObject.OBJTYPE_SYNONYM);
			types.add(SearchObject.OBJTYPE_PUBLIC_SYNONYM);
		}
		add(types, all || opts.isDomainType(), SearchObject.OBJTYPE_DOMAIN);
		add(types, all || opts.isContextType(), SearchObject.OBJTYPE_CONTEXT);
		add(types, all || opts.isRoleType(), SearchObject.OBJTYPE_ROLE);
		add(types, all || opts.isUserType(), SearchObject.OBJTYPE_USER);
		add(types, all || opts.isSchemaType(), SearchObject.OBJTYPE_SCHEMA);
		add(types, all || opts.isDirectoryType(), SearchObject.OBJTYPE_DIRECTORY);
		add(types, all || opts.isDbLinkType(), SearchObject.OBJTYPE_DBLINK);
		if (all || opts.isIndexType()) {
			types.add(SearchObject.OBJTYPE_INDEX);
			types.add(SearchObject.OBJTYPE_CONTEXT_INDEX);
		}
		if (all || opts.isKeyType()) {
			types.add(SearchObject.OBJTYPE_PRIMARY_KEY);
			types.add(SearchObject.OBJTYPE_FOREIGN_KEY);
		}
		if (all || opts.isConstraintType()) {
			types.add(SearchObject.OBJTYPE_CHECK_CONSTRAINT);
			types.add(SearchObject.OBJTYPE_UNIQUE_CONSTRAINT);
		}
		add(types, all || opts.isOperatorType(), SearchObject.OBJTYPE_OPERATOR);
		// Profiles come back only when there are no options.
		if (all) {
			types.add(SearchObject.OBJTYPE_PROFILE);
		}
		return types;
	}

	/**
	 * Adds the code only when its option is set, which keeps the list in the same order as the
	 * option checks.
	 */
	private static void add(List<Integer> types, boolean wanted, int type) {
		if (wanted) {
			types.add(type);
		}
	}

	/**
	 * keyword picks one object by name (fuzzy) or id; the options match the search text against
	 * the name (the whole name, a part, or a regular expression, with or without case) and, with
	 * includeDefine, against the definition text.
	 */
	private static String buildSql(List<Object> params, String keyword, boolean fuzzy, boolean caseSensitive,
			SearchObjectOption opts) {
		// The outer select lets the WHERE clause use the computed OBJTYPE, SCHNAME and TXT columns
		// by name.
		StringBuilder sql = new StringBuilder("select * from (").append(BASE).append(") R where ");
		List<Integer> types = types(opts);
		// This happens when options are given but every kind flag is off.
		if (types.isEmpty()) {
			// No kind chosen: nothing matches.
			sql.append("1 = 0");
		} else {
			// There is one placeholder per code, and each code is added to params at the same
			// index, so the type values are always bound first.
			sql.append("R.OBJTYPE in (");
			for (int i = 0; i < types.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				params.add(types.get(i));
			}
			sql.append(")");
		}
		// The keyword condition is built after the type placeholders, so any values it adds bind
		// after the type codes.
		CatalogFilter.symbol(sql, params, keyword, fuzzy, caseSensitive, "R.NAME", "R.ID");
		if (opts != null) {
			String text = opts.getSearchText();
			if (StringUtil.isNotEmpty(text)) {
				String nameColumn = opts.isCaseSensitive() ? "R.NAME" : "upper(R.NAME)";
				// A regular expression is never upper-cased, because regexp_like's 'i' flag
				// handles case and upper-casing would change escapes, for example \d into \D.
				String value = opts.isCaseSensitive() || opts.isRegExp() ? text : text.toUpperCase();
				StringBuilder condition = new StringBuilder();
				if (opts.isRegExp()) {
					condition.append("regexp_like(R.NAME, ?").append(opts.isCaseSensitive() ? ")" : ", 'i')");
					params.add(value);
				} else if (opts.isMatchWholeWord()) {
					condition.append(nameColumn).append(" = ?");
					params.add(value);
				} else {
					condition.append(nameColumn).append(" like ?");
					// For example, "emp" without case sensitivity becomes upper(R.NAME) like
					// '%EMP%'.
					params.add("%" + value + "%");
				}
				if (opts.isIncludeDefine()) {
					// The definition text is always a substring match on the raw search text, even
					// in regular-expression or whole-word mode.
					condition.append(" or ").append(opts.isCaseSensitive() ? "R.TXT" : "upper(R.TXT)").append(" like ?");
					params.add("%" + (opts.isCaseSensitive() ? text : text.toUpperCase()) + "%");
				}
				// The parentheses keep the "or" of the definition match from escaping the chain of
				// "and" conditions.
				sql.append(" and (").append(condition).append(")");
			}
			if (StringUtil.isNotEmpty(opts.getAfterDate())) {
				// Both date bounds are inclusive and are bound exactly as given, as strings.
				sql.append(" and R.CRTDATE >= ?");
				params.add(opts.getAfterDate());
			}
			if (StringUtil.isNotEmpty(opts.getBeforeDate())) {
				sql.append(" and R.CRTDATE <= ?");
				params.add(opts.getBeforeDate());
			}
		}
		return sql.toString();
	}

	@Override
	public long getObjectsCount(String keyword, boolean fuzzy, boolean caseSensitive, SearchObjectOption opts) {
		List<Object> params = new ArrayList<>();
		String sql = buildSql(params, keyword, fuzzy, caseSensitive, opts);
		// The count wraps the unordered, unpaged query, so it is the total across all pages.
		return select("select count(*) from (" + sql + ")", params, AdminSql.firstLong());
	}

	/** The search dialog pages with the page size in startRow and the page number (from 1) in rowCount. */
	@Override
	public List<SearchObject> getObjects(String keyword, boolean fuzzy, boolean caseSensitive, SearchObjectOption opts,
			long startRow, long rowCount) {
		List<Object> params = new ArrayList<>();
		// The sort is appended before paging, so each page cuts a stable order (kind, then schema,
		// then name).
		String sql = buildSql(params, keyword, fuzzy, caseSensitive, opts) + " order by R.OBJTYPE, R.SCHNAME, R.NAME";
		long pageSize = startRow;
		long pageNumber = rowCount;
		if (pageSize > 0 && pageNumber > 0) {
			// The offset is pageSize*(pageNumber-1); for example, a page size of 50 and page 3
			// pass 100 and 50. If either value is zero or less, the query is not paged.
			sql = CatalogFilter.page(sql, pageSize * (pageNumber - 1), pageSize);
		}
		return select(sql, params, new ResultSetProcessor<List<SearchObject>>() {
			@Override
			public List<SearchObject> process(ResultSet rs) throws SQLException {
				List<SearchObject> list = new ArrayList<>();
				while (rs.next()) {
					SearchObject object = new SearchObject();
					// Columns are read by position and follow BASE's select order: ID, NAME,
					// SCHNAME, OBJTYPE, CRTDATE.
					object.setId(rs.getString(1));
					object.setName(rs.getString(2));
					object.setSchema(rs.getString(3));
					object.setType(rs.getInt(4));
					object.setCreateDate(StringUtil.trimToEmpty(rs.getString(5)));
					list.add(object);
				}
				return list;
			}
		});
	}
}
