/*
 * Lists stored procedure names from SYSOBJECTS rows with SUBTYPE$ 'PROC' whose INFO1 low bit is 1.
 * The list covers either the current schema, or a given schema filtered by SF_CHECK_PRIV_OPT. The
 * queries match FunctionDao except that this bit must be 1 rather than 0.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.IProcDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ProcDao extends ToolJdbcDao implements IProcDao  {
	
	@Override
	public List<String> getProcNames() {
		// CURRENT_SCHID() limits rows to the session's current schema. No order by is applied.
		String sql = "select NAME from SYSOBJECTS where SCHID=CURRENT_SCHID() and SUBTYPE$ = 'PROC' and INFO1&0x01=1";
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
	public List<String> getSchemaProcNames(int id, int pid) {
		// id is bound to PROC_OBJ.SCHID and pid picks the USER_OBJ row whose ID and INFO1 feed
		// SF_CHECK_PRIV_OPT. Only procedures for which that check returns 1 are listed.
		String sql = "select PROC_OBJ.NAME from SYSOBJECTS PROC_OBJ, SYSOBJECTS USER_OBJ "
				+ "where PROC_OBJ.SCHID=? and USER_OBJ.ID=? and PROC_OBJ.SUBTYPE$='PROC' "
				+ "AND PROC_OBJ.INFO1&0x01=1 and "
				+ "SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), PROC_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, PROC_OBJ.ID) = 1";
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
