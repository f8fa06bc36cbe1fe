/*
 * Lists, counts, creates and drops data type aliases, and reports whether the server's alias
 * package is installed. Listing and counting start from the same base SELECT, then add
 * CatalogFilter's name filter; listing also adds its sort and page. Both bind parameters gathered
 * in one list. Creating passes name, base type and size and scale, the last two as integers, to
 * SP_CREATE_ALIAS, then reads the alias back by name to learn its id. Each change method has a
 * twin that returns the same call as text.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.OrderByObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data type aliases of the alias system package (installed by SP_INIT_DTYPE_SYS): a name that
 * stands for a base type with its length and scale. They are listed from DBA_DATATYPE_ALIASES and
 * created and dropped through SP_CREATE_ALIAS and SP_DROP_ALIAS.
 */
@Service
public class AliasDao extends ToolJdbcDao implements IAliasDao {

	/**
	 * The always-true "where 1 = 1" lets each appended condition start with "and".
	 */
	private static final String SELECT = "select ALIAS_ID, ALIAS_NAME, BASE_TYPE, LEN, SCALE from DBA_DATATYPE_ALIASES where 1 = 1";

	/**
	 * The sortable columns handed to CatalogFilter.order, with ALIAS_NAME as its default.
	 */
	private static final String[] ORDER_COLUMNS = { "ALIAS_NAME", "BASE_TYPE", "LEN", "SCALE" };

	/**
	 * Maps rows by position in SELECT's column order; dataTypeAlias picks the DataTypeAlias
	 * subclass over Alias. Base type, length and scale are trimmed, with null turned into "".
	 */
	static ResultSetProcessor<List<Alias>> processor(final boolean dataTypeAlias) {
		return new ResultSetProcessor<List<Alias>>() {
			@Override
			public List<Alias> process(ResultSet rs) throws SQLException {
				List<Alias> list = new ArrayList<>();
				while (rs.next()) {
					Alias alias = dataTypeAlias ? new com.norrolix.manager.model.DataTypeAlias() : new Alias();
					alias.setId(rs.getString(1));
					alias.setName(rs.getString(2));
					alias.setBaseDataType(StringUtil.trimToEmpty(rs.getString(3)));
					alias.setSize(StringUtil.trimToEmpty(rs.getString(4)));
					alias.setScale(StringUtil.trimToEmpty(rs.getString(5)));
					list.add(alias);
				}
				return list;
			}
		};
	}

	/** The system package answers 1 from SF_CHECK_DTYPE_SYS once it is installed. */
	@Override
	public boolean isAliasEnable() {
		return select("select SF_CHECK_DTYPE_SYS()", new ArrayList<Object>(), new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				// An empty result counts as not installed.
				return rs.next() && rs.getInt(1) == 1;
			}
		});
	}

	@Override
	public void initAlias() {
		update("call SP_INIT_DTYPE_SYS(1)");
	}

	@Override
	public void clearAlias() {
		// The same routine as initAlias, called with 0 instead of 1.
		update("call SP_INIT_DTYPE_SYS(0)");
	}

	@Override
	public List<Alias> getAlias() {
		// Every alias: no name filter, start and count 0, and no ordering.
		return getAlias(null, false, false, 0, 0, null);
	}

	/** aliasName is an alias name (enableUserView; isAliasAdministratorRole for a LIKE pattern) or id. */
	@Override
	public List<Alias> getAlias(String aliasName, boolean enableUserView, boolean isAliasAdministratorRole, long start,
			long count, OrderByObject orderBy) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, aliasName, enableUserView, isAliasAdministratorRole, "ALIAS_NAME", "ALIAS_ID");
		CatalogFilter.order(sql, orderBy, ORDER_COLUMNS, "ALIAS_NAME");
		return select(CatalogFilter.page(sql.toString(), start, count), params, processor(false));
	}

	@Override
	public long getAliasCount(String aliasName, boolean enableUserView, boolean isAliasAdministratorRole) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, aliasName, enableUserView, isAliasAdministratorRole, "ALIAS_NAME", "ALIAS_ID");
		// Counts over the filtered query without sort or page, reusing the parameters the filter
		// added.
		return select("select count(*) from (" + sql + ")", params, AdminSql.firstLong());
	}

	@Override
	public void createAlias(Alias alias) {
		List<Object> params = new ArrayList<>();
		params.add(alias.getName());
		params.add(alias.getBaseDataType());
		params.add(number(alias.getSize()));
		params.add(number(alias.getScale()));
		update("call SP_CREATE_ALIAS(?, ?, ?, ?)", params);
		// The server assigns the id, so the new alias is looked up by name; if nothing comes back
		// the alias keeps its old id.
		List<Alias> created = getAlias(alias.getName(), true, false, 0, 0, null);
		if (!created.isEmpty()) {
			alias.setId(created.get(0).getId());
		}
	}

	static Integer number(String value) {
		// Blank or null gives 0, and " 12 " gives 12; text that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		return StringUtil.isEmpty(value) ? Integer.valueOf(0) : Integer.valueOf(value.trim());
	}

	/** The call that creates the alias, as text. */
	@Override
	public String buildAliasCreateDDL(Alias alias) {
		// For name A, base type INT and empty size and scale this gives "call SP_CREATE_ALIAS(" +
		// the two quoted literals + ", 0, 0);".
		return new StringBuilder("call SP_CREATE_ALIAS(").append(CatalogFilter.literal(alias.getName())).append(", ")
				.append(CatalogFilter.literal(alias.getBaseDataType())).append(", ").append(number(alias.getSize()))
				.append(", ").append(number(alias.getScale())).append(");").toString();
	}

	@Override
	public void dropAlias(Alias alias) {
		List<Object> params = new ArrayList<>();
		params.add(alias.getName());
		update("call SP_DROP_ALIAS(?)", params);
	}

	@Override
	public String buildAliasDropDDL(Alias alias) {
		return "call SP_DROP_ALIAS(" + CatalogFilter.literal(alias.getName()) + ");";
	}
}
