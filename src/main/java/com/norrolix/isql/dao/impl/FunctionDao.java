/*
 * Lists function names from SYSOBJECTS rows with SUBTYPE$ 'PROC' whose INFO1 low bit is 0. The
 * list covers either the current schema, or a given schema filtered by SF_CHECK_PRIV_OPT. ProcDao
 * runs the same queries with that bit required to be 1.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.IFunctionDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class FunctionDao extends ToolJdbcDao implements IFunctionDao  {
	
	@Override
	public List<String> getFunctionNames() {
		// CURRENT_SCHID() limits rows to the session's current schema. With no order by, names
		// come back in whatever order the database returns them.
		String sql = "select NAME from SYSOBJECTS where SCHID=CURRENT_SCHID() and SUBTYPE$ = 'PROC' and INFO1&0x01=0";
		return super.select(sql, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> procNames = new ArrayList<>();
				while (rs.next()) {
					procNames.add(rs.getString(1));
				}
				return procNames;
			}
		});
	}

	@Override
	public List<String> getSchemaFunctionNames(int id, int pid) {
		// The first placeholder takes id and is compared with FUNC_OBJ.SCHID. The second takes pid
		// and selects the USER_OBJ row whose ID and INFO1 go to SF_CHECK_PRIV_OPT. A function is
		// kept only when that check returns 1.
		String sql = "select FUNC_OBJ.NAME from SYSOBJECTS FUNC_OBJ, SYSOBJECTS USER_OBJ "
				+ "where FUNC_OBJ.SCHID=? and USER_OBJ.ID=? and FUNC_OBJ.SUBTYPE$='PROC' "
				+ "AND FUNC_OBJ.INFO1&0x01=0 and "
				+ "SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), FUNC_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, FUNC_OBJ.ID) = 1";
		return super.select(sql, new Object[] { id, pid }, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> schemaProcNames = new ArrayList<>();
				while (rs.next()) {
					schemaProcNames.add(rs.getString(1));
				}
				return schemaProcNames;
			}
		});
	}

}
