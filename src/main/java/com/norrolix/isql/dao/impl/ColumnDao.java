/*
 * Reads column information from the database. Column names come from the metadata of an empty
 * select on the named table or view. Comments come from SYSCOLUMNCOMMENTS rows matched on schema,
 * table and column name. fillColumnComment builds one comment query per column of an already
 * executed result set, passes all queries with their processors to select together, and writes
 * each answer onto the matching column. Every name is escaped with SQLUtil before being spliced
 * into the SQL text.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ColumnDao extends ToolJdbcDao implements IColumnDao {

	@Override
	public List<String> getColumnNames(String name) {
		
		String sql;
		// Only the first dot splits the name. For example, "sales.orders" gives index 5, schema
		// "sales" and table "orders", and "a.b.c" gives schema "a" and table "b.c".
		int index = name.indexOf('.');
		if(index != -1){//Schema.Table的形式
			String schemaName = name.substring(0,index);
			String tableName = name.substring(index+1);
			schemaName = SQLUtil.processDoubleQuoteOfName(schemaName);
			tableName = SQLUtil.processDoubleQuoteOfName(tableName);
			//对象名用双引号包围，区分大小写
			sql = new StringBuilder("select top 0 * from ").append("\"").append(schemaName)
					.append("\"").append(".").append("\"").append(tableName)
					.append("\"").toString();
		}else{//仅有表名的形式
			name = SQLUtil.processDoubleQuoteOfName(name);
			//对象名用双引号包围，区分大小写
			sql = new StringBuilder("select top 0  * from \"")
					.append(name).append("\"").toString();
		}
		// top 0 returns no rows, so only the result set metadata is read. Column names are
		// collected in result order through 1-based JDBC indexes.
		return super.select(sql, new ResultSetProcessor<List<String>>() {
			
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> columnNames = new ArrayList<String>();
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				for(int i=1;i<=columnCount;i++){
					columnNames.add(rsmd.getColumnName(i));
				}
				return columnNames;
			}
		});
	}

	@Override
	public String getColumnComment(String schName, String tvName, String colName) {
		// Returns null when no comment row matches, whereas fillColumnComment falls back to an
		// empty string.
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				String comment = null;
				if (rs.next()) {
					comment = rs.getString(1);
				}
				return comment;
			} 
		};
		
		StringBuilder sql = new StringBuilder();
		// Values are escaped for single quotes and placed inside quoted literals, so each name is
		// compared as exact text.
		sql.append("select COMMENT$ from SYSCOLUMNCOMMENTS where");
		sql.append(new StringBuilder(" SCHNAME='")
				.append(SQLUtil.processSingleQuoteOfName(schName)).append("'").toString());
		sql.append(new StringBuilder(" and TVNAME='")
				.append(SQLUtil.processSingleQuoteOfName(tvName)).append("'").toString());
		sql.append(new StringBuilder(" and COLNAME='")
				.append(SQLUtil.processSingleQuoteOfName(colName)).append("'").toString());
		
		return select(sql.toString(), rsp);
	}

	@Override
	public SQLResultSet fillColumnComment(SQLResultSet resultSet) {
		List<String> sqlList = new ArrayList<String>();
		List<ResultSetProcessor<String>> rspList = new ArrayList<ResultSetProcessor<String>>();

		try {
			// Schema, table and column come from the result set's own metadata at position i + 1.
			// The loop assumes getColumns() lists the same columns in the same order.
			ResultSetMetaData metaData = resultSet.getResultSet().getMetaData();
			for (int i = 0; i < resultSet.getColumns().length; i++) {
				StringBuilder sql = new StringBuilder();
				sql.append("select COMMENT$ from SYSCOLUMNCOMMENTS where");
				sql.append(new StringBuilder(" SCHNAME='")
						.append(SQLUtil.processSingleQuoteOfName(metaData.getSchemaName(i + 1))).append("'").toString());
				sql.append(new StringBuilder(" and TVNAME='")
						.append(SQLUtil.processSingleQuoteOfName(metaData.getTableName(i + 1))).append("'").toString());
				sql.append(new StringBuilder(" and COLNAME='")
						.append(SQLUtil.processSingleQuoteOfName(metaData.getColumnName(i + 1))).append("'").toString());
				sqlList.add(sql.toString());
				ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						// Defaults to an empty string when no row matches, so an uncommented
						// column still gets a value.
						String comment = "";
						if (rs.next()) {
							comment = rs.getString(1);
						}
						return comment;
					}
				};
				rspList.add(rsp);
			}
			// The two lists are built in step, and select[i] is read as the comment for column i.
			// Adding or skipping an entry in only one list would shift every later comment.
			Object[] select = select(sqlList.toArray(new String[0]), rspList.toArray(new ResultSetProcessor[0]));
			for (int i = 0; i < resultSet.getColumns().length; i++) {
				resultSet.getColumns()[i].setComment((String) select[i]);
			}
			return resultSet;
		} catch (SQLException e) {

		}

		// Reached after an SQLException while reading metadata or running the queries. At that
		// point no comment has been set yet, so the result set comes back as it was passed in.
		return resultSet;
	}
}
