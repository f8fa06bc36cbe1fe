package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Type;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * User defined types: SYSOBJECTS rows of subtype TYPE, whose SYSTEXTS hold the specification
 * (SEQNO 0) and the body (SEQNO 1). The type dialog edits the text after the type's name.
 */
@Service
public class TypeDao extends ToolJdbcDao implements ITypeDao {

	/**
	 * max() gives one TYPECODE per type, even when ALL_TYPES has more than one matching row.
	 */
	private static final String TYPE_SELECT = "select T.ID TYPE_ID, T.NAME TYPE_NAME, T.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, T.VALID,"
			+ " (select max(A.TYPECODE) from ALL_TYPES A where A.OWNER = S.NAME and A.TYPE_NAME = T.NAME) TYPECODE"
			+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID"
			+ " where T.TYPE$ = 'SCHOBJ' and T.SUBTYPE$ = 'TYPE' and S.TYPE$ = 'SCH'";

	/**
	 * These are the columns the paged list may be ordered by, with T.NAME passed as the fallback.
	 */
	private static final String[] ORDER_COLUMNS = { "T.NAME", "S.NAME", "T.CRTDATE" };

	private static ResultSetProcessor<List<Type>> typeProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Type>>() {
			@Override
			public List<Type> process(ResultSet rs) throws SQLException {
				List<Type> types = new ArrayList<>();
				while (rs.next()) {
					Type type = new Type();
					type.setId(rs.getString(1));
					type.setName(rs.getString(2));
					type.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// When the caller gives the schema, every type shares that object, and columns
					// 4 and 5 are not read.
					Schema schema = fixedSchema;
					if (schema == null) {
						schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
					}
					type.setSchema(schema);
					// Only a VALID of N (in any case) marks the type invalid; any other value, an
					// empty one included, counts as valid.
					type.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(6))));
					types.add(type);
				}
				return types;
			}
		};
	}


	/**
	 * Types of a schema; xtype_str keeps the types of that type code (OBJECT, COLLECTION ...), and
	 * the types the server generates (names with a $) are listed only with isHidden.
	 */
	@Override
	public List<Type> getTypes(Schema schema, String xtype_str, boolean isHidden) {
		StringBuilder sql = new StringBuilder(TYPE_SELECT);
		List<Object> params = new ArrayList<>();
		// A schema id takes precedence over the name. The id has to be numeric, or Long.valueOf
		// throws.
		if (StringUtil.isNotEmpty(schema.getId())) {
			sql.append(" and S.ID = ?");
			params.add(Long.valueOf(schema.getId()));
		} else {
			sql.append(" and S.NAME = ?");
			params.add(schema.getName());
		}
		if (StringUtil.isNotEmpty(xtype_str)) {
			sql.append(" and exists (select 1 from ALL_TYPES A where A.OWNER = S.NAME and A.TYPE_NAME = T.NAME and A.TYPECODE = ?)");
			params.add(xtype_str);
		}
		if (!isHidden) {
			// In LIKE, % matches any run of characters and $ is literal, so every name containing
			// a $ is left out.
			sql.append(" and T.NAME not like '%$%'");
		}
		sql.append(" order by T.NAME");
		return select(sql.toString(), params, typeProcessor(schema));
	}

	@Override
	public List<String> getTypeNames(String owner) {
		List<Object> params = new ArrayList<>();
		params.add(owner);
		return select("select T.NAME from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID where T.SUBTYPE$ = 'TYPE'"
				+ " and S.TYPE$ = 'SCH' and S.NAME = ? order by T.NAME", params, AdminSql.firstColumn());
	}

	/** The schema symbol with its name and like flags, then the type symbol with its own. */
	@Override
	public List<Type> getTypes(String object_owner, boolean isNotEqOwner, boolean isLikeOwner, String object_name,
			boolean isNotEqName, boolean isLikeName, long start, long limit, OrderByObject orderByObj) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(TYPE_SELECT);
		CatalogFilter.symbol(sql, params, object_owner, isNotEqOwner, isLikeOwner, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, object_name, isNotEqName, isLikeName, "T.NAME", "T.ID");
		CatalogFilter.order(sql, orderByObj, ORDER_COLUMNS, "T.NAME");
		return select(CatalogFilter.page(sql.toString(), start, limit), params, typeProcessor(null));
	}

	@Override
	public int getTypesCount(String object_owner, boolean isNotEqOwner, boolean isLikeOwner, String object_name,
			boolean isNotEqName, boolean isLikeName) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(TYPE_SELECT);
		CatalogFilter.symbol(sql, params, object_owner, isNotEqOwner, isLikeOwner, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, object_name, isNotEqName, isLikeName, "T.NAME", "T.ID");
		// The count uses the same filters and parameters as the paged list, without its ordering
		// or paging.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	/** Every type as "SCHEMA"."TYPE". */
	@Override
	public List<String> getAllTypeNames() {
		// A double quote inside a name is doubled, so schema A"B with type T becomes "A""B"."T".
		return select("select '\"' || replace(S.NAME, '\"', '\"\"') || '\".\"' || replace(T.NAME, '\"', '\"\"') || '\"'"
				+ " from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID where T.SUBTYPE$ = 'TYPE' and S.TYPE$ = 'SCH'"
				+ " order by S.NAME, T.NAME", new ArrayList<Object>(), AdminSql.firstColumn());
	}

	@Override
	public void createType(Type type, String[] Types) {
		for (String sql : buildTypeCreateDDL(type, Types)) {
			update(sql);
		}
	}

	/** The specification, then the body when the dialog's body text is not empty. */
	@Override
	public List<String> buildTypeCreateDDL(Type type, String[] Types) {
		List<String> sqlList = new ArrayList<>();
		// Types must hold at least the specification text; an empty array throws here.
		sqlList.add(specDDL("CREATE TYPE ", type, Types[0]));
		if (Types.length > 1 && StringUtil.isNotEmpty(Types[1])) {
			sqlList.add(bodyDDL("CREATE TYPE BODY ", type, Types[1]));
		}
		return sqlList;
	}

	private static String specDDL(String head, Type type, String definition) {
		StringBuilder sql = new StringBuilder(head).append(type.getFullName());
		if (type.isHeadEncrypted()) {
			sql.append(" WITH ENCRYPTION");
		}
		if (type.getAuthIDOption() == Type.AUTHID_OPTION_CURRENT_USER) {
			sql.append(" AUTHID CURRENT_USER");
		} else if (type.getAuthIDOption() == Type.AUTHID_OPTION_DEFINER) {
			sql.append(" AUTHID DEFINER");
		}
		return sql.append(StringUtil.LINE_SEPARATOR).append(asDefinition(definition)).toString();
	}

	/** The dialog's text from its AS (or IS) on; AS is put before a text that starts without it. */
	private static String asDefinition(String definition) {
		// A bodyStart of 0 means the text already begins with AS or IS. Any other result, -1
		// included, gets "AS " put in front.
		return (ProcedureDao.bodyStart(definition) == 0 ? "" : "AS ") + definition;
	}

	private static String bodyDDL(String head, Type type, String definition) {
		StringBuilder sql = new StringBuilder(head).append(type.getFullName());
		if (type.isBodyEncrypted()) {
			sql.append(" WITH ENCRYPTION");
		}
		return sql.append(StringUtil.LINE_SEPARATOR).append(asDefinition(definition)).toString();
	}

	@Override
	public void modifyType(Type oldType, String[] oldAttributes, Type newType, String[] newAttributes) {
		for (String sql : buildTypeModifyDDL(oldType, oldAttributes, newType, newAttributes)) {
			update(sql);
		}
	}

	/**
	 * The type dialog passes the edited type and texts first, the loaded ones second: a changed
	 * specification (or its options) replaces the type, a changed body replaces the body, and an
	 * emptied body is dropped.
	 */
	@Override
	public List<String> buildTypeModifyDDL(Type oldType, String[] oldAttributes, Type newType, String[] newAttributes) {
		// By the calling order above, oldType and oldAttributes carry the edited values. The local
		// names say which is which.
		Type edited = oldType;
		String[] editedText = oldAttributes;
		Type loaded = newType;
		String[] loadedText = newAttributes;
		List<String> sqlList = new ArrayList<>();
		boolean specChanged = !StringUtil.equals(editedText[0], loadedText[0])
				|| edited.isHeadEncrypted() != loaded.isHeadEncrypted() || edited.getAuthIDOption() != loaded.getAuthIDOption();
		if (specChanged) {
			sqlList.add(specDDL("CREATE OR REPLACE TYPE ", edited, editedText[0]));
		}
		// Bodies are compared trimmed, so whitespace changes at either end alone do not recreate
		// the body.
		String editedBody = editedText.length > 1 ? StringUtil.trimToEmpty(editedText[1]) : "";
		String loadedBody = loadedText.length > 1 ? StringUtil.trimToEmpty(loadedText[1]) : "";
		// An emptied body is dropped only when a body is stored; with no stored body, nothing is
		// issued.
		if (StringUtil.isEmpty(editedBody)) {
			if (StringUtil.isNotEmpty(loadedBody)) {
				sqlList.add("DROP TYPE BODY " + edited.getFullName());
			}
		} else if (specChanged || !editedBody.equals(loadedBody) || edited.isBodyEncrypted() != loaded.isBodyEncrypted()) {
			sqlList.add(bodyDDL("CREATE OR REPLACE TYPE BODY ", edited, editedBody));
		}
		return sqlList;
	}

	@Override
	public void dropType(Type type, boolean isForce) {
		String sql = buildDropDDL(type, isForce);
		// buildDropDDL always ends with ';' for the script form, and that last character is cut
		// off before the statement is executed. "DROP TYPE X FORCE;" runs as "DROP TYPE X FORCE".
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public String buildDropDDL(Type type, boolean isForce) {
		return "DROP TYPE " + type.getFullName() + (isForce ? " FORCE;" : ";");
	}

	/** The texts after the type's name: [specification, body]; the AUTHID and encryption options go to the model. */
	@Override
	public String[] getTypeDefinition(Type type) {
		String[] texts = getTypeText(type);
		String[] definition = new String[2];
		for (int i = 0; i < 2; i++) {
			String text = texts[i];
			int start = ProcedureDao.bodyStart(text);
			// When no AS or IS is found, the definition is "" and the whole text is searched for
			// the options.
			definition[i] = start < 0 ? "" : text.substring(start).trim();
			String head = start < 0 ? text.toUpperCase(Locale.ROOT) : text.substring(0, start).toUpperCase(Locale.ROOT);
			if (i == 0) {
				type.setHeadEncrypted(head.contains("WITH ENCRYPTION"));
				// AUTHID CURRENT_USER is checked before AUTHID DEFINER. With neither present, the
				// default option is set.
				type.setAuthIDOption(head.contains("AUTHID CURRENT_USER") ? Type.AUTHID_OPTION_CURRENT_USER : head.contains("AUTHID DEFINER") ? Type.AUTHID_OPTION_DEFINER : Type.AUTHID_OPTION_DEFAULT);
			} else {
				type.setBodyEncrypted(head.contains("WITH ENCRYPTION"));
			}
		}
		type.setTypeDef(definition);
		return definition;
	}

	/** The stored [specification, body] texts; a missing body is "". */
	@Override
	public String[] getTypeText(Type type) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(type.getId()));
		return select("select SEQNO, TXT from SYSTEXTS where ID = ? and SEQNO in (0, 1)", params,
				new ResultSetProcessor<String[]>() {
					@Override
					public String[] process(ResultSet rs) throws SQLException {
						String[] texts = { "", "" };
						while (rs.next()) {
							// SEQNO is used as the index. The query selects only 0 and 1, so it
							// stays within the two slots.
							texts[rs.getInt(1)] = StringUtil.trimToEmpty(rs.getString(2));
						}
						return texts;
					}
				});
	}

	@Override
	public void compileType(Type type, boolean isReuseSettings) {
		String sql = buildCompileTypeDDL(type, isReuseSettings);
		// The trailing ';' of the script form is cut off before the statement runs.
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public void compileType(String name, String schema, boolean isReuseSettings) {
		String sql = buildCompileTypeDDL(name, schema, isReuseSettings);
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public String buildCompileTypeDDL(Type type, boolean isReuseSettings) {
		return buildCompileTypeDDL(type.getName(), type.getSchemaName(), isReuseSettings);
	}

	/** The compile dialog passes its debug choice as isReuseSettings: COMPILE DEBUG keeps debug information. */
	@Override
	public String buildCompileTypeDDL(String name, String schema, boolean isReuseSettings) {
		// A true isReuseSettings adds DEBUG to the compile statement.
		return "ALTER TYPE " + CatalogFilter.quote(schema) + "." + CatalogFilter.quote(name) + " COMPILE"
				+ (isReuseSettings ? " DEBUG;" : ";");
	}

	/**
	 * Type names for type choosers: with isWithNull each name is qualified with its schema, and a
	 * null owner stands for every schema.
	 */
	@Override
	public List<String> getTypeNames(String owner, boolean isWithNull) {
		if (owner == null) {
			return getAllTypeNames();
		}
		if (!isWithNull) {
			return getTypeNames(owner);
		}
		List<String> names = new ArrayList<>();
		for (String name : getTypeNames(owner)) {
			// Each name is quoted with its owner, as in "OWNER"."NAME".
			names.add(CatalogFilter.quote(owner) + "." + CatalogFilter.quote(name));
		}
		return names;
	}

	/** A call of the type's body for the debugger: a block the user completes with the member to run. */
	@Override
	public String getDebugCallSql(Type type) {
		// The block holds the <MEMBER_NAME> placeholder, and the user replaces it with the member
		// to run.
		return new StringBuilder("DECLARE").append(StringUtil.LINE_SEPARATOR).append("  OBJ ").append(type.getFullName())
				.append(";").append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR)
				.append("  OBJ.<MEMBER_NAME>();").append(StringUtil.LINE_SEPARATOR).append("END;").toString();
	}
}
