/*
 * Switches session-level SQL execution monitoring on and off with anonymous DECLARE/BEGIN blocks.
 * It runs a caller-supplied statement through select to get its result table. It also reads the
 * statistics history row for one execution of the current session. getStat locates that row by
 * first finding the sql_id recorded for the given exec_id in v$sql_history, then reading
 * v$sql_stat_history for that sql_id, both limited to sessid().
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IEtDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

@Service
public class EtDao extends ToolJdbcDao implements IEtDao {

	@Override
	public void enableSqlExecMonitor() {
		// Each parameter is set to 1 only when V$PARAMETER shows it as 0, so running the block on
		// a session that already has both enabled changes nothing.
		String sql = "DECLARE\r\n" + 
					"BEGIN\r\n" + 
					"    IF EXISTS(SELECT * \r\n" + 
					"           FROM SYS.V$PARAMETER T \r\n" + 
					"          WHERE T.NAME = 'MONITOR_SQL_EXEC' \r\n" + 
					"            AND T.VALUE = 0) THEN \r\n" + 
					"        EXECUTE IMMEDIATE 'ALTER SESSION SET ''MONITOR_SQL_EXEC'' = 1';\r\n" + 
					"    END IF;\r\n" + 
					"    IF EXISTS(SELECT * FROM SYS.V$PARAMETER T WHERE T.NAME = 'ENABLE_MONITOR' AND T.VALUE = 0) THEN \r\n" + 
					"        EXECUTE IMMEDIATE 'ALTER SESSION SET ''ENABLE_MONITOR'' = 1';\r\n" + 
					"    END IF;\r\n" + 
					"END;";
		execute(sql);
	}

	@Override
	public void resetSqlExecMonitor() {
		// Only MONITOR_SQL_EXEC is set back to 0; ENABLE_MONITOR keeps the value
		// enableSqlExecMonitor gave it.
		String sql = "DECLARE \r\n" + 
				"BEGIN\r\n" + 
				"    EXECUTE IMMEDIATE 'ALTER SESSION SET ''MONITOR_SQL_EXEC'' = 0';  \r\n" + 
				"END;";
		execute(sql);
	}

	@Override
	public SQLTable getEt(String sql) {
		// The statement is passed to select unchanged, and whatever result table it produces is
		// returned.
		return select(sql);
	}

	@Override
	public SQLTable getStat(long execId) {
		ResultSetProcessor<SQLTable> rs = new ResultSetProcessor<SQLTable>() {
			@Override
			public SQLTable process(ResultSet rs) throws SQLException {
				
				List<SQLRow> rowList = new ArrayList<SQLRow>();
				// Only the first row is read, and it is turned into key/value rows, one per column
				// except SQL_TXT. For example, columns EXEC_ID, SQL_TXT and TIME give the rows
				// (EXEC_ID, value) and (TIME, value). With no row, the table has its two columns
				// and zero rows.
				if (rs.next()) {
					String[] columns = JdbcUtil.getResultSetColumns(rs);
					for (String column : columns) {
						if (!StringUtil.equals("SQL_TXT", column)) {
							rowList.add(new SQLRow(new Object[] { column, rs.getString(column) }));
						}
					}
				}
				return new SQLTable(new SQLColumn[] { new SQLColumn("KEY", Types.LONGVARCHAR), new SQLColumn("VALUE", Types.LONGVARCHAR) }, rowList.toArray(new SQLRow[0]));
			}
		};
		// The condition text from getSeqnoStr() is inserted into both the outer query and the
		// subquery. exec_id is the only bound parameter, and top 1 limits the subquery to one
		// sql_id for the = comparison.
		String sql = new StringBuilder("select * ")
				.append("from v$sql_stat_history ")
				.append("where ").append(getSeqnoStr()).append(" and sessid = sessid() and ")
				.append("sql_id = (select top 1 sql_id from v$sql_history where ").append(getSeqnoStr()).append(" and sess_id = sessid() and exec_id = ?);")
				.toString();
		return select(sql, new Object[]{execId}, rs);
	}

}
