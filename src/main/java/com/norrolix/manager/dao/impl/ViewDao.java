/*
 * Reads and writes views in the catalog. Each list query starts from VIEW_SELECT, which joins a
 * view row to its schema row, its table comment and its first text row. viewProcessor turns each
 * result row into a View, keeping the full definition and the body that bodyOf cuts from it. The
 * paged list and its count share buildListSql, so both filter the same way. Create and modify pass
 * their DDL through strip before executing it, and createView then reads the new view back into
 * the passed model.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Views: SYSOBJECTS rows of subtype VIEW, their text in SYSTEXTS and their comments. The view
 * dialog edits the body, the part of the definition after the view name ("AS SELECT ...").
 */
@Service
public class ViewDao extends ToolJdbcDao implements IViewDao {

	/** Schemas whose views belong to the server's own dictionary. */
	private static final String SYSTEM_SCHEMAS = "('SYS', 'SYSDBA', 'SYSAUDITOR', 'SYSSSO', 'CTISYS')";

	/**
	 * viewProcessor reads these columns by position 1 to 8, so their order must not change. The
	 * left joins keep a view that has no comment or text row, and those null columns become "".
	 * The query ends in a where clause so that callers can append " and ..." conditions.
	 */
	private static final String VIEW_SELECT = "select V.ID VIEW_ID, V.NAME VIEW_NAME, V.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, V.VALID, C.COMMENT$, X.TXT"
			+ " from SYSOBJECTS V join SYSOBJECTS S on V.SCHID = S.ID"
			+ " left join SYSTABLECOMMENTS C on C.SCHNAME = S.NAME and C.TVNAME = V.NAME"
			+ " left join SYSTEXTS X on X.ID = V.ID and X.SEQNO = 0"
			+ " where V.TYPE$ = 'SCHOBJ' and V.SUBTYPE$ = 'VIEW' and S.TYPE$ = 'SCH'";

	/**
	 * These are the columns the paged list can be sorted on; they are handed to
	 * CatalogFilter.order along with V.NAME as the default.
	 */
	private static final String[] ORDER_COLUMNS = { "V.NAME", "S.NAME", "V.CRTDATE", "C.COMMENT$" };

	/** The head of a view definition up to and including its (possibly qualified, quoted) name. */
	private static final Pattern HEAD = Pattern.compile(
			"^\\s*create\\s+(or\\s+replace\\s+)?(force\\s+)?view\\s+(\"(?:[^\"]|\"\")*\"|[^\\s.(\"]+)(\\s*\\.\\s*(\"(?:[^\"]|\"\")*\"|[^\\s.(\"]+))?",
			Pattern.CASE_INSENSITIVE);

	/** The body of a definition: what follows the view name. */
	static String bodyOf(String definition) {
		// A null definition gives "", so callers never see a null body.
		if (definition == null) {
			return "";
		}
		Matcher matcher = HEAD.matcher(definition);
		// The pattern is anchored at the start, so for create or replace view "S"."V" as select 1
		// the body is "as select 1". A text with no create head, such as one that is already only
		// the body, comes back whole but trimmed.
		return matcher.find() ? definition.substring(matcher.end()).trim() : definition.trim();
	}

	/** The body as the DDL needs it: AS is put in front when the body starts with the query itself. */
	static String asBody(String body) {
		String text = StringUtil.trimToEmpty(body);
		// && binds tighter than ||, so the text is kept as it is when it opens a column list with
		// "(", or when it starts with the word AS. The character after AS must not be a letter,
		// digit or underscore, so "ASX" becomes "AS ASX" while "as select" is kept.
		if (text.startsWith("(") || text.regionMatches(true, 0, "AS", 0, 2)
				&& (text.length() == 2 || !Character.isLetterOrDigit(text.charAt(2)) && text.charAt(2) != '_')) {
			return text;
		}
		return "AS " + text;
	}

	/**
	 * With a fixed schema, every view shares that one Schema instance. With null, each row gets
	 * its own Schema built from columns 4 and 5.
	 */
	private static ResultSetProcessor<List<View>> viewProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<View>>() {
			@Override
			public List<View> process(ResultSet rs) throws SQLException {
				List<View> views = new ArrayList<>();
				while (rs.next()) {
					View view = new View();
					view.setId(rs.getString(1));
					view.setName(rs.getString(2));
					view.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					if (fixedSchema != null) {
						view.setSchema(fixedSchema);
					} else {
						Schema schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
						view.setSchema(schema);
					}
					// Only a trimmed "N", in any case, marks a view invalid; a null VALID counts
					// as valid.
					view.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
					view.setComment(StringUtil.trimToEmpty(rs.getString(7)));
					String definition = StringUtil.trimToEmpty(rs.getString(8));
					view.setDefinition(definition);
					view.setBody(bodyOf(definition));
					views.add(view);
				}
				return views;
			}
		};
	}

	/** param 1 asks for the dictionary's views, 2 for the others, anything else for all. */
	private static void appendParam(StringBuilder sql, int param) {
		if (param == 1) {
			sql.append(" and S.NAME in ").append(SYSTEM_SCHEMAS);
		} else if (param == 2) {
			sql.append(" and S.NAME not in ").append(SYSTEM_SCHEMAS);
		}
	}

	/**
	 * Views of a schema (or of the schema named schemaName); with isSystemObject the
	 * auxiliary views of full-text indexes are left out.
	 */
	@Override
	public List<View> getViews(Schema schema, int param, String schemaName, boolean isSystemSchema,
			boolean isSystemObject) {
		StringBuilder sql = new StringBuilder(VIEW_SELECT);
		List<Object> params = new ArrayList<>();
		// A schema id takes precedence over its name. A schema without an id filters by its name.
		// With no schema and an empty schemaName there is no schema filter at all, and
		// viewProcessor(null) then builds each row's schema.
		if (schema != null && StringUtil.isNotEmpty(schema.getId())) {
			sql.append(" and S.ID = ?");
			params.add(Long.valueOf(schema.getId()));
		} else if (schema != null || StringUtil.isNotEmpty(schemaName)) {
			sql.append(" and S.NAME = ?");
			params.add(schema != null ? schema.getName() : schemaName);
		}
		// With isSystemSchema set, param is ignored, so both dictionary and other views are
		// listed.
		if (!isSystemSchema) {
			appendParam(sql, param);
		}
		if (isSystemObject) {
			// In LIKE, $ is an ordinary character, so this excludes only names beginning with the
			// literal CTI$.
			sql.append(" and V.NAME not like 'CTI$%'");
		}
		sql.append(" order by V.NAME");
		return select(sql.toString(), params, viewProcessor(schema));
	}

	/** The owner symbol with its name and like flags, then the view symbol with its own; isLower matches names ignoring case. */
	@Override
	public List<View> getViews(String object_owner, boolean isNotEqOwner, boolean isLikeOwner, String object_name,
			boolean isNotEqName, boolean isLikeName, int param, boolean isLower, long start, long limit,
			OrderByObject orderByObj) {
		List<Object> params = new ArrayList<>();
		// buildListSql fills params in the order its placeholders appear. The ordering and paging
		// are added afterwards and add no parameters.
		StringBuilder sql = new StringBuilder(buildListSql(params, object_owner, isNotEqOwner, isLikeOwner, object_name,
				isNotEqName, isLikeName, param, isLower));
		CatalogFilter.order(sql, orderByObj, ORDER_COLUMNS, "V.NAME");
		return select(CatalogFilter.page(sql.toString(), start, limit), params, viewProcessor(null));
	}

	private String buildListSql(List<Object> params, String owner, boolean ownerName, boolean ownerLike, String name,
			boolean viewName, boolean viewLike, int param, boolean isLower) {
		StringBuilder sql = new StringBuilder(VIEW_SELECT);
		// When isLower is set, the column is wrapped in upper(). If the owner is non-empty and the
		// flag passed as ownerName is set, the last entry of params is replaced by its upper-case
		// text, so both sides compare in upper case.
		CatalogFilter.symbol(sql, params, owner, ownerName, ownerLike, isLower ? "upper(S.NAME)" : "S.NAME", "S.ID");
		if (isLower && StringUtil.isNotEmpty(owner) && ownerName) {
			params.set(params.size() - 1, params.get(params.size() - 1).toString().toUpperCase());
		}
		CatalogFilter.symbol(sql, params, name, viewName, viewLike, isLower ? "upper(V.NAME)" : "V.NAME", "V.ID");
		if (isLower && StringUtil.isNotEmpty(name) && viewName) {
			params.set(params.size() - 1, params.get(params.size() - 1).toString().toUpperCase());
		}
		// appendParam writes the schema list into the text itself, so it must come after the
		// symbols without disturbing params.
		appendParam(sql, param);
		return sql.toString();
	}

	@Override
	public int getViewsCount(String object_owner, boolean isNotEqOwner, boolean isLikeOwner, String object_name,
			boolean isNotEqName, boolean isLikeName, int param) {
		List<Object> params = new ArrayList<>();
		// isLower is passed as false here, so the count always matches names case-sensitively.
		String sql = buildListSql(params, object_owner, isNotEqOwner, isLikeOwner, object_name, isNotEqName, isLikeName,
				param, false);
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public List<String> getViewNames(String owner, int param) {
		// Only the exact schema name is used; param can further restrict the result to dictionary
		// or non-dictionary schemas.
		StringBuilder sql = new StringBuilder("select V.NAME from SYSOBJECTS V join SYSOBJECTS S on V.SCHID = S.ID"
				+ " where V.TYPE$ = 'SCHOBJ' and V.SUBTYPE$ = 'VIEW' and S.TYPE$ = 'SCH' and S.NAME = ?");
		List<Object> params = new ArrayList<>();
		params.add(owner);
		appendParam(sql, param);
		sql.append(" order by V.NAME");
		return select(sql.toString(), params, AdminSql.firstColumn());
	}


	@Override
	public void dropView(View view, boolean isCascade) {
		update(buildDropDDL(view, isCascade));
	}

	@Override
	public String buildDropDDL(View view, boolean isCascade) {
		return new StringBuilder("DROP VIEW ").append(view.getFullName()).append(isCascade ? " CASCADE;" : ";").toString();
	}

	@Override
	public void createView(View view) {
		executes(strip(buildViewCreateDDL(view)));
		// The new view is looked up again by its schema name and name through the paged list
		// query. If it is found, reset copies the catalog's values, such as its id and creation
		// date, into the caller's View.
		List<View> created = getViews(view.getSchemaName(), true, false, view.getName(), true, false, 0, false, 0, 0, null);
		if (!created.isEmpty()) {
			view.reset(created.get(0));
		}
	}

	@Override
	public void modifyView(View oldView, View newView) {
		executes(strip(buildViewModifyDDL(oldView, newView)));
	}

	/**
	 * Each statement is trimmed and loses a single trailing ";". For example, "ALTER VIEW X
	 * COMPILE;;" keeps one of its semicolons.
	 */
	private static List<String> strip(List<String> ddlList) {
		List<String> sqlList = new ArrayList<>();
		for (String ddl : ddlList) {
			String sql = ddl.trim();
			if (sql.endsWith(";")) {
				sql = sql.substring(0, sql.length() - 1);
			}
			sqlList.add(sql);
		}
		return sqlList;
	}

	@Override
	public List<String> buildViewCreateDDL(View newView) {
		List<String> sqlList = new ArrayList<>();
		// For a body "select 1 from dual", this yields CREATE VIEW, the full name, a line break
		// and then "AS select 1 from dual".
		sqlList.add(new StringBuilder("CREATE VIEW ").append(newView.getFullName()).append(StringUtil.LINE_SEPARATOR)
				.append(asBody(newView.getBody())).toString());
		// A comment statement is added only for a non-empty comment, so creating a view never
		// writes an empty comment.
		if (StringUtil.isNotEmpty(newView.getComment())) {
			sqlList.add(commentDDL(newView, newView.getComment()));
		}
		return sqlList;
	}

	/**
	 * The view dialog passes the edited view first and the loaded one second: a changed body
	 * replaces the view, a changed comment is set again.
	 */
	@Override
	public List<String> buildViewModifyDDL(View oldView, View newView) {
		// The parameter called oldView holds the edited view: its body and comment are what get
		// written. The name comes from the loaded view.
		View edited = oldView;
		View loaded = newView;
		List<String> sqlList = new ArrayList<>();
		// Bodies are compared trimmed, so changes only in surrounding whitespace emit no
		// statement.
		if (!StringUtil.equals(StringUtil.trimToEmpty(edited.getBody()), StringUtil.trimToEmpty(loaded.getBody()))) {
			sqlList.add(new StringBuilder("CREATE OR REPLACE VIEW ").append(loaded.getFullName()).append(StringUtil.LINE_SEPARATOR)
					.append(asBody(edited.getBody())).toString());
		}
		// Clearing a comment also counts as a change, so a COMMENT statement is issued with the
		// empty text.
		if (!StringUtil.equals(StringUtil.trimToEmpty(edited.getComment()), StringUtil.trimToEmpty(loaded.getComment()))) {
			sqlList.add(commentDDL(loaded, StringUtil.trimToEmpty(edited.getComment())));
		}
		return sqlList;
	}

	private static String commentDDL(View view, String comment) {
		return new StringBuilder("COMMENT ON VIEW ").append(view.getFullName()).append(" IS ")
				.append(CatalogFilter.literal(comment)).toString();
	}

	@Override
	public boolean checkViewExist(View view) {
		List<Object> params = new ArrayList<>();
		params.add(view.getSchemaName());
		params.add(view.getName());
		// The count looks only at SUBTYPE$ VIEW for the object, so the existence check is true
		// when at least one such row exists in that schema.
		return select("select count(*) from SYSOBJECTS V join SYSOBJECTS S on V.SCHID = S.ID where S.TYPE$ = 'SCH'"
				+ " and S.NAME = ? and V.NAME = ? and V.SUBTYPE$ = 'VIEW'", params, new ResultSetProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws SQLException {
						return rs.next() && rs.getInt(1) > 0;
					}
				});
	}

	@Override
	public String getViewDDL(View view) {
		List<Object> params = new ArrayList<>();
		// The name is bound before the schema to match DBMS_METADATA.GET_DDL(type, name, schema).
		// No row gives "".
		params.add(view.getName());
		params.add(view.getSchemaName());
		return select("select DBMS_METADATA.GET_DDL('VIEW', ?, ?)", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		});
	}

	/** Columns in order; with isResetId each column's id is its position rather than its catalog id. */
	@Override
	public List<Column> getViewColumns(final View view, final boolean isResetId) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(view.getId()));
		return select("select COL.COLID, COL.NAME, COL.TYPE$, COL.LENGTH$, COL.SCALE, COL.NULLABLE$, COL.DEFVAL"
				+ " from SYSCOLUMNS COL where COL.ID = ? order by COL.COLID", params, new ResultSetProcessor<List<Column>>() {
					@Override
					public List<Column> process(ResultSet rs) throws SQLException {
						List<Column> columns = new ArrayList<>();
						int position = 0;
						while (rs.next()) {
							// The position counts from 1 in COLID order, so with isResetId the
							// third column gets the id "3".
							position++;
							String typeName = StringUtil.trimToEmpty(rs.getString(3));
							SQLColumn sqlColumn = new SQLColumn(rs.getString(2), TableDao.typeCode(typeName));
							sqlColumn.setTypeName(typeName);
							sqlColumn.setSize(rs.getInt(4));
							sqlColumn.setScale(rs.getInt(5));
							// Only a trimmed "Y", in any case, allows nulls; any other value,
							// including null, does not.
							sqlColumn.setAllowNull("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
							sqlColumn.setDefaultValue(rs.getString(7));
							Column column = new Column();
							column.setId(isResetId ? String.valueOf(position) : rs.getString(1));
							column.setName(rs.getString(2));
							column.setTable(view);
							column.setSqlColumn(sqlColumn);
							columns.add(column);
						}
						return columns;
					}
				});
	}

	@Override
	public List<String> getColumnNames(String objOwnerName, String objName) {
		List<Object> params = new ArrayList<>();
		params.add(objOwnerName);
		params.add(objName);
		// There is no subtype check, so any object of that schema and name that has SYSCOLUMNS
		// rows lists its columns.
		return select("select COL.NAME from SYSCOLUMNS COL join SYSOBJECTS V on COL.ID = V.ID join SYSOBJECTS S"
				+ " on V.SCHID = S.ID where S.TYPE$ = 'SCH' and S.NAME = ? and V.NAME = ? order by COL.COLID", params,
				AdminSql.firstColumn());
	}

	@Override
	public void compileView(View view) {
		update(buildCompileViewDDL(view));
	}

	@Override
	public void compileView(String name, String schema) {
		update(buildCompileViewDDL(name, schema));
	}

	@Override
	public String buildCompileViewDDL(View view) {
		return "ALTER VIEW " + view.getFullName() + " COMPILE;";
	}

	@Override
	public String buildCompileViewDDL(String name, String schema) {
		// Unlike the View form, which uses getFullName, this form quotes the schema and name
		// separately with CatalogFilter.quote.
		return "ALTER VIEW " + CatalogFilter.quote(schema) + "." + CatalogFilter.quote(name) + " COMPILE;";
	}

	@Override
	public String getViewCommentDDL(View view) {
		// An empty comment yields "" rather than a statement. Otherwise ";" is appended, unlike
		// the comment statements in the create and modify lists.
		if (StringUtil.isEmpty(view.getComment())) {
			return "";
		}
		return commentDDL(view, view.getComment()) + ";";
	}
}
