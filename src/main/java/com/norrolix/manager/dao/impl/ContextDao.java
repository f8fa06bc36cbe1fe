/*
 * Reads and changes application contexts. Reads join SYSOBJECTS rows of type CONTEXT to
 * DBA_CONTEXT by namespace, so a context with no DBA_CONTEXT row still appears, with empty schema
 * and package. Create and modify run the text from buildContextDDL, then reload the object by
 * exact name so it picks up fields the server fills, such as id and creation date.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.model.Context;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Application contexts: SYSOBJECTS rows of type CONTEXT with the package that sets them, from
 * DBA_CONTEXT.
 */
@Service
public class ContextDao extends ToolJdbcDao implements IContextDao {

	@Override
	public List<Context> getContexts() {
		return getContexts(null, false, false);
	}

	/** name is a context name (enableUserView; isAdministratorRole for a LIKE pattern) or id. */
	@Override
	public List<Context> getContexts(String name, boolean enableUserView, boolean isAdministratorRole) {
		StringBuilder sql = new StringBuilder("select O.ID, O.NAME, O.CRTDATE, C.SCHEMA, C.PACKAGE from SYSOBJECTS O"
				+ " left join DBA_CONTEXT C on C.NAMESPACE = O.NAME where O.TYPE$ = 'CONTEXT'");
		List<Object> params = new ArrayList<>();
		// The caller's flags pick the filter: enableUserView compares O.NAME, and
		// isAdministratorRole turns that into a contains pattern; with enableUserView false the
		// trimmed value is matched against O.ID.
		CatalogFilter.symbol(sql, params, name, enableUserView, isAdministratorRole, "O.NAME", "O.ID");
		sql.append(" order by O.NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<Context>>() {
			@Override
			public List<Context> process(ResultSet rs) throws SQLException {
				List<Context> list = new ArrayList<>();
				while (rs.next()) {
					Context context = new Context();
					context.setId(rs.getString(1));
					context.setName(rs.getString(2));
					// The last three columns come from the left join or may be absent, so each
					// goes through trimToEmpty before reaching the model.
					context.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					context.setObjSchemaName(StringUtil.trimToEmpty(rs.getString(4)));
					context.setObjName(StringUtil.trimToEmpty(rs.getString(5)));
					list.add(context);
				}
				return list;
			}
		});
	}

	@Override
	public Context createContext(Context context) {
		update(buildContextDDL(context, false));
		return reload(context);
	}

	@Override
	public Context modifyContext(Context context) {
		update(buildContextDDL(context, true));
		return reload(context);
	}

	/**
	 * Looks the context up by exact name and copies the first match into the passed object; when
	 * nothing matches, the object is returned as it was.
	 */
	private Context reload(Context context) {
		List<Context> list = getContexts(context.getName(), true, false);
		if (!list.isEmpty()) {
			context.reset(list.get(0));
		}
		return context;
	}

	/** The context dialog passes true when it modifies, which replaces the context. */
	@Override
	public String buildContextDDL(Context context, boolean isNew) {
		// isNew true yields CREATE OR REPLACE and false a plain CREATE. The context name comes
		// from getFullName as is, while the schema and package names are double-quoted.
		return new StringBuilder(isNew ? "CREATE OR REPLACE CONTEXT " : "CREATE CONTEXT ").append(context.getFullName())
				.append(" USING ").append(CatalogFilter.quote(context.getObjSchemaName())).append(".")
				.append(CatalogFilter.quote(context.getObjName())).toString();
	}

	@Override
	public void dropContext(Context context) {
		update("DROP CONTEXT " + context.getFullName());
	}

	@Override
	public String buildContextDropDDL(Context context) {
		// Unlike dropContext, this text ends with a semicolon so it can stand in a script.
		return "DROP CONTEXT " + context.getFullName() + ";";
	}
}
