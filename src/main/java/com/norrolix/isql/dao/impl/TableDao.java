/*
 * Lists table names from SYSOBJECTS, either for the session's current schema or for a given schema
 * filtered by a per-row privilege check. Both queries keep rows whose SUBTYPE$ is UTAB or STAB and
 * collect column 1 in result order.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.ITableDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class TableDao extends ToolJdbcDao implements ITableDao {

	@Override
	public List<String> getTableNames() {
		String sql = "select NAME from SYSOBJECTS where SCHID = CURRENT_SCHID() and (SUBTYPE$ = 'UTAB' or SUBTYPE$ = 'STAB')";
		return super.select(sql, new ResultSetProcessor<List<String>>(){
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				 // An empty result set yields an empty list, not null.
				 List<String> tableNames = new ArrayList<String>();
				 while (rs.next()) {
					 tableNames.add(rs.getString(1));
				 }
		         return tableNames;
			}
		});
	}

	@Override
	public List<String> getSchemaTableNames(int id, int pid) {
		// The two placeholders bind in order: id becomes TAB_OBJ.SCHID and pid becomes
		// USER_OBJ.ID, and a table is kept only when SF_CHECK_PRIV_OPT returns 1 for it.
		String sql = "select /*+optimizer_mode(1)*/ TAB_OBJ.NAME " +
				     "from SYSOBJECTS TAB_OBJ, SYSOBJECTS USER_OBJ "+
				     "where TAB_OBJ.SCHID=? and USER_OBJ.ID = ? and (TAB_OBJ.SUBTYPE$='UTAB' or TAB_OBJ.SUBTYPE$ = 'STAB') and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), TAB_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, TAB_OBJ.ID) = 1";
		return super.select(sql, new Object[] {id, pid}, new ResultSetProcessor<List<String>>(){
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				 List<String> schemaTableNames = new ArrayList<String>();
				 while (rs.next()) {
					 schemaTableNames.add(rs.getString(1));
				 }
		         return schemaTableNames;
			}
		});
	}

}
