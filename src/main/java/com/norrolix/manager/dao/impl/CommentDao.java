/*
 * Reads and sets comments for columns, views and tables by branching on the runtime type of the
 * object. Reads query the system comment tables, using the table type VIEW or TABLE to tell views
 * and tables apart. setComment runs the statement from buildSetCommentDDL and then stores the same
 * text on the in-memory model. getColumnCommentMap returns every column comment of one table in a
 * single query.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICommentDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 获得注释DAO接口的实现类
 * @see com.norrolix.manager.dao.impl.ToolJdbcDao
 * @see com.norrolix.manager.dao.ICommentDao
 */
@Service
public class CommentDao extends ToolJdbcDao implements ICommentDao {

	/**
	 * Returns the first row's comment trimmed, or an empty string when no row matches; any object
	 * other than a column, view or table throws DataAccessException.
	 */
	public String getComment(DatabaseObject dbobj) {
		ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {

			public String process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					return StringUtil.trimToEmpty(rs.getString(1));
				}

				return "";
			}
		};

		StringBuilder sql = new StringBuilder();

		// A column comment is found by its column, table and schema names, and its table type
		// depends on whether the owning table is a View.
		if (dbobj instanceof Column) {
			Column column = (Column) dbobj;

			sql.append("select COMMENT$ from SYSCOLUMNCOMMENTS where ");
			sql.append(new StringBuilder(" COLNAME='").append(
					SQLUtil.processSingleQuoteOfName(column.getName())).append(
					"'").toString());
			sql.append(new StringBuilder(" and TVNAME='").append(
					SQLUtil.processSingleQuoteOfName(column.getTable().getName()))
					.append(
					"'").toString());
			sql.append(new StringBuilder(" and SCHNAME='").append(
					SQLUtil.processSingleQuoteOfName(column.getTable()
							.getSchema().getName())).append("'").toString());
			sql.append(" and TABLE_TYPE='");
			if (column.getTable() instanceof View) {
				sql.append("VIEW");
			} else {
				sql.append("TABLE");
			}
			sql.append("'");
		} else if (dbobj instanceof View) {
			View view = (View) dbobj;
			sql.append("select COMMENT$ from SYSTABLECOMMENTS where ");
			sql.append(new StringBuilder(" TVNAME='").append(
					SQLUtil.processSingleQuoteOfName(view.getName())).append(
					"'").toString());
			sql.append(new StringBuilder(" and SCHNAME='").append(
					SQLUtil.processSingleQuoteOfName(view.getSchema().getName()))
					.append(
					"'").toString());
			sql.append(" and TABLE_TYPE='VIEW'");

		} else if (dbobj instanceof Table) {
			Table table = (Table) dbobj;

			sql.append("select COMMENT$ from SYSTABLECOMMENTS where ");
			sql.append(new StringBuilder(" TVNAME='").append(
					SQLUtil.processSingleQuoteOfName(table.getName())).append(
					"'").toString());
			sql.append(new StringBuilder(" and SCHNAME='").append(
					SQLUtil.processSingleQuoteOfName(table.getSchema().getName()))
					.append(
					"'").toString());
			sql.append(" and TABLE_TYPE='TABLE'");
		} else {
			throw new DataAccessException();
		}

		return this.select(sql.toString(), rsProcessor);
	}

	/**
	 * The model is updated only after update returns, so it keeps its old comment if the statement
	 * fails with an exception. Column comments are stored on the column's SQL column object, not
	 * on the column.
	 */
	public void setComment(DatabaseObject dbobj, String comment) {
		update(buildSetCommentDDL(dbobj, comment));

		if (dbobj instanceof Column) {
			Column column = (Column) dbobj;
			column.getSqlColumn().setComment(comment);

		} else if (dbobj instanceof View) {
			View view = (View) dbobj;
			view.setComment(comment);

		} else if (dbobj instanceof Table) {
			Table table = (Table) dbobj;
			table.setComment(comment);
		}
	}

	/**
	 * Quotes the comment once and uses it for every branch. A column gives comment on column <full
	 * name> is '<text>'; with the name taken from getFullName. An unsupported object gives an
	 * empty string.
	 */
	public String buildSetCommentDDL(DatabaseObject dbobj, String comment) {
		String cmt = new StringBuilder("'").append(
				SQLUtil.processSingleQuoteOfName(comment)).append("'")
				.toString();

		StringBuilder sql = new StringBuilder();
		if (dbobj instanceof Column) {
			Column column = (Column) dbobj;

			sql.append("comment on column ");
			sql.append(column.getFullName());
			sql.append(" is ");
			sql.append(cmt);

		} else if (dbobj instanceof View) {
			View view = (View) dbobj;

			sql.append("comment on view ");
			sql.append(view.getFullName());
			sql.append(" is ");
			sql.append(cmt);

		} else if (dbobj instanceof Table) {
			Table table = (Table) dbobj;

			sql.append("comment on table ");
			sql.append(table.getFullName());
			sql.append(" is ");
			sql.append(cmt);

		} else {
			return "";
		}

		sql.append(";");

		return sql.toString();
	}

	/**
	 * Maps each trimmed column name to its trimmed comment for one table or view. If a name
	 * repeats, the later row replaces the earlier one, and with no rows the map is empty.
	 */
	public HashMap<String, String> getColumnCommentMap(Table table) {
		ResultSetProcessor<HashMap<String, String>> rsp = new ResultSetProcessor<HashMap<String, String>>() {

			public HashMap<String, String> process(ResultSet rs)
					throws SQLException {
				HashMap<String, String> map = new HashMap<String, String>();

				while (rs.next()) {
					map.put(StringUtil.trimToEmpty(rs.getString(1)), StringUtil
							.trimToEmpty(rs.getString(2)));
				}

				return map;
			}

		};

		StringBuilder sql = new StringBuilder();
		// No space follows "where" here because each appended condition starts with its own
		// leading space.
		sql.append("select COLNAME, COMMENT$ from SYSCOLUMNCOMMENTS where");
		sql.append(new StringBuilder(" TVNAME='").append(
				SQLUtil.processSingleQuoteOfName(table.getName())).append("'")
				.toString());
		sql.append(new StringBuilder(" and SCHNAME='").append(
				SQLUtil.processSingleQuoteOfName(table.getSchema().getName()))
				.append("'").toString());
		sql.append(" and TABLE_TYPE='");
		if (table instanceof View) {
			sql.append("VIEW");
		} else {
			sql.append("TABLE");
		}
		sql.append("'");

		return select(sql.toString(), rsp);
	}

}
