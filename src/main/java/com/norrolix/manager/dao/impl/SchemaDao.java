/*
 * Lists, counts, creates, alters, comments on and drops schemas, reading them from SYSOBJECTS
 * joined to their owner row and their comment. Both list methods feed the same
 * CatalogFilter.symbol call, and the list also orders and pages through CatalogFilter. Create and
 * modify turn the text of buildDDL into one statement per line with splitStatements and run them
 * together through executes. Create then reads the new schema back by name.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Schemas: SYSOBJECTS rows of type SCH, whose PID is the owning user. The description is kept as
 * the schema's comment.
 */
@Service
public class SchemaDao extends ToolJdbcDao implements ISchemaDao {

	/**
	 * Both joins are left joins, so a schema with no owner row or no comment still appears, with
	 * those columns null. The comment row must carry the schema name as both SCHNAME and TVNAME.
	 */
	private static final String SCHEMA_SELECT = "select SCH.ID, SCH.NAME, SCH.CRTDATE, U.NAME OWNER_NAME, C.COMMENT$"
			+ " from SYSOBJECTS SCH left join SYSOBJECTS U on U.ID = SCH.PID"
			+ " left join SYSTABLECOMMENTS C on C.SCHNAME = SCH.NAME and C.TVNAME = SCH.NAME and C.TABLE_TYPE = 'SCH'"
			+ " where SCH.TYPE$ = 'SCH'";

	/**
	 * The sortable columns in this order (name, owner, creation date), handed to
	 * CatalogFilter.order together with SCH.NAME.
	 */
	private static final String[] ORDER_COLUMNS = { "SCH.NAME", "U.NAME", "SCH.CRTDATE" };

	private static ResultSetProcessor<List<Schema>> schemaProcessor() {
		return new ResultSetProcessor<List<Schema>>() {
			@Override
			public List<Schema> process(ResultSet rs) throws SQLException {
				List<Schema> schemas = new ArrayList<>();
				while (rs.next()) {
					Schema schema = new Schema();
					schema.setId(rs.getString(1));
					schema.setName(rs.getString(2));
					// trimToEmpty turns a null date, owner or comment into an empty string, so
					// later comparisons need no null checks.
					schema.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					schema.setOwner(StringUtil.trimToEmpty(rs.getString(4)));
					schema.setDesc(StringUtil.trimToEmpty(rs.getString(5)));
					schemas.add(schema);
				}
				return schemas;
			}
		};
	}

	/** keyword is a schema name (isFullMatch) or id; isPartMatch makes the name a LIKE pattern. */
	@Override
	public List<Schema> getSchemas(String keyword, boolean isFullMatch, boolean isPartMatch, long startRow, long endRow,
			OrderByObject orderByObject) {
		StringBuilder sql = new StringBuilder(SCHEMA_SELECT);
		List<Object> params = new ArrayList<>();
		CatalogFilter.symbol(sql, params, keyword, isFullMatch, isPartMatch, "SCH.NAME", "SCH.ID");
		CatalogFilter.order(sql, orderByObject, ORDER_COLUMNS, "SCH.NAME");
		return select(CatalogFilter.page(sql.toString(), startRow, endRow), params, schemaProcessor());
	}

	@Override
	public int getSchemasCount(String keyword, boolean isFullMatch, boolean isPartMatch) {
		// Counts SCH rows alone, without the owner and comment joins, since the filter only
		// touches SCH.NAME and SCH.ID.
		StringBuilder sql = new StringBuilder("select count(*) from SYSOBJECTS SCH where SCH.TYPE$ = 'SCH'");
		List<Object> params = new ArrayList<>();
		CatalogFilter.symbol(sql, params, keyword, isFullMatch, isPartMatch, "SCH.NAME", "SCH.ID");
		return select(sql.toString(), params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public List<Schema> getSchemas() {
		return getSchemas(null, false, false, 0, 0, null);
	}

	@Override
	public List<String> getSchemaNames() {
		return select("select NAME from SYSOBJECTS where TYPE$ = 'SCH' order by NAME", new ArrayList<Object>(),
				new ResultSetProcessor<List<String>>() {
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

	@Override
	public void createSchema(Schema schema) {
		executes(splitStatements(buildDDL(schema, false)));
		// Looks the schema up again by its name with a full match and passes the first stored row
		// to reset; if nothing is found the object stays as passed.
		List<Schema> created = getSchemas(schema.getName(), true, false, 0, 0, null);
		if (!created.isEmpty()) {
			schema.reset(created.get(0));
		}
	}

	@Override
	public void modifySchema(Schema newSchema) {
		List<String> sqlList = splitStatements(buildDDL(newSchema, true));
		// With neither owner nor description changed, buildDDL returns an empty string, which
		// splitStatements turns into an empty list, so nothing is executed.
		if (!sqlList.isEmpty()) {
			executes(sqlList);
		}
	}

	@Override
	public void dropSchema(Schema schema, boolean ifCascade) {
		update(buildDropDDL(schema, ifCascade));
	}

	/**
	 * The schema dialog passes true when it modifies: the owner and the description can change,
	 * compared with the schema as stored. Otherwise the CREATE SCHEMA statement with its owner
	 * and description.
	 */
	@Override
	public String buildDDL(Schema schema, boolean ifCreate) {
		boolean modify = ifCreate;
		StringBuilder sql = new StringBuilder();
		if (!modify) {
			sql.append("CREATE SCHEMA ").append(schema.getFullName());
			if (StringUtil.isNotEmpty(schema.getOwner())) {
				sql.append(" AUTHORIZATION ").append(CatalogFilter.quote(schema.getOwner()));
			}
			sql.append(";");
			// The comment goes on its own line so that splitStatements runs it as a statement
			// separate from CREATE SCHEMA.
			if (StringUtil.isNotEmpty(schema.getDesc())) {
				sql.append(StringUtil.LINE_SEPARATOR).append(commentDDL(schema, schema.getDesc()));
			}
			return sql.toString();
		}
		Schema stored = null;
		// The stored schema is looked up by id; without an id, or when no row is found, stored
		// stays null and both ALTER and COMMENT are emitted.
		if (StringUtil.isNotEmpty(schema.getId())) {
			List<Schema> list = getSchemas(schema.getId(), false, false, 0, 0, null);
			stored = list.isEmpty() ? null : list.get(0);
		}
		// Owners are compared trimmed, so a null owner and an empty owner count as equal.
		if (stored == null || !StringUtil.equals(StringUtil.trimToEmpty(stored.getOwner()), StringUtil.trimToEmpty(schema.getOwner()))) {
			sql.append("ALTER SCHEMA ").append(CatalogFilter.quote(schema.getName())).append(" AUTHORIZATION ")
					.append(CatalogFilter.quote(schema.getOwner())).append(";");
		}
		if (stored == null || !StringUtil.equals(StringUtil.trimToEmpty(stored.getDesc()), StringUtil.trimToEmpty(schema.getDesc()))) {
			if (sql.length() > 0) {
				sql.append(StringUtil.LINE_SEPARATOR);
			}
			// A cleared description is written as a comment of the empty string.
			sql.append(commentDDL(schema, StringUtil.trimToEmpty(schema.getDesc())));
		}
		return sql.toString();
	}

	private static String commentDDL(Schema schema, String desc) {
		return new StringBuilder("COMMENT ON SCHEMA ").append(CatalogFilter.quote(schema.getName())).append(" IS ")
				.append(CatalogFilter.literal(desc)).append(";").toString();
	}

	private static List<String> splitStatements(String ddl) {
		List<String> sqlList = new ArrayList<>();
		// Each line of the DDL is one statement; for example, "CREATE SCHEMA S1;" followed by a
		// COMMENT line gives two statements with their semicolons removed, and blank lines are
		// dropped.
		for (String line : ddl.split(StringUtil.LINE_SEPARATOR)) {
			String sql = line.trim();
			if (sql.endsWith(";")) {
				sql = sql.substring(0, sql.length() - 1);
			}
			if (!sql.isEmpty()) {
				sqlList.add(sql);
			}
		}
		return sqlList;
	}

	@Override
	public String getSchemaId(String name) {
		List<Object> params = new ArrayList<>();
		params.add(name);
		return select("select ID from SYSOBJECTS where TYPE$ = 'SCH' and NAME = ?", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// null when no schema has that name.
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}

	@Override
	public String buildDropDDL(Schema schema, boolean ifCascade) {
		// ifCascade picks CASCADE, which drops the schema's objects with it; otherwise RESTRICT,
		// which refuses to drop a schema that still holds objects.
		return new StringBuilder("DROP SCHEMA ").append(schema.getFullName()).append(ifCascade ? " CASCADE;" : " RESTRICT;")
				.toString();
	}
}
