/*
 * Reads schema metadata from the SYSOBJECTS catalog through the inherited select helpers of
 * ToolJdbcDao: one query maps every schema name to its ID and PID, and the other returns the
 * session's current schema ID.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.ISchemaDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@Service
public class SchemaDao extends ToolJdbcDao implements ISchemaDao {

	@Override
	public Map<String, Integer[]> getSchNameIdPid() {
		String sql = "select NAME, ID, PID from SYSOBJECTS where TYPE$='SCH'";
		return super.select(sql, new ResultSetProcessor<Map<String, Integer[]>>(){
			@Override
			public Map<String, Integer[]> process(ResultSet rs) throws SQLException {
				 Map<String, Integer[]> schemaNames = new HashMap<String, Integer[]>();
				 while (rs.next()) {
					 // A duplicate name keeps only the last row read; the array holds ID at index
					 // 0 and PID at index 1.
					 schemaNames.put(rs.getString(1), new Integer[] {rs.getInt(2), rs.getInt(3)} );
				 }
		         return schemaNames;
			}
		});
	}

	@Override
	public int getCurrentSchID() {
		String sql = "select CURRENT_SCHID()";
		return (Integer)super.select(sql).getRow(0).getValue(0);
	}

}
