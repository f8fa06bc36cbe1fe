/*
 * Lists view names from SYSOBJECTS rows whose SUBTYPE$ is VIEW, either in the session's current
 * schema or in a given schema filtered by a privilege check. The queries follow the same shape as
 * the table queries but carry no optimizer hint.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.IViewDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ViewDao extends ToolJdbcDao implements IViewDao {

	@Override
	public List<String> getViewNames() {
		String sql = "select NAME from SYSOBJECTS where SCHID = CURRENT_SCHID() and SUBTYPE$ = 'VIEW'";
		return super.select(sql, new ResultSetProcessor<List<String>>(){
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				// No matching rows gives an empty list.
				List<String> viewNames = new ArrayList<String>();
				while (rs.next()) {
					viewNames.add(rs.getString(1));
				}
				return viewNames;
			}
		});
	}
	
	@Override
	public List<String> getSchemaViewNames(int id, int pid) {
		// id binds to VIEW_OBJ.SCHID and pid to USER_OBJ.ID; a view is returned only when
		// SF_CHECK_PRIV_OPT yields 1 for it.
		String sql = "select VIEW_OBJ.NAME " +
					 "from SYSOBJECTS VIEW_OBJ, SYSOBJECTS USER_OBJ "+
					 "where VIEW_OBJ.SCHID=? and USER_OBJ.ID = ? and VIEW_OBJ.SUBTYPE$='VIEW' and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), VIEW_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, VIEW_OBJ.ID) = 1";
		return super.select(sql, new Object[] {id, pid}, new ResultSetProcessor<List<String>>(){
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				 List<String> schemaViewNames = new ArrayList<String>();
				 while (rs.next()) {
					 schemaViewNames.add(rs.getString(1));
				 }
		         return schemaViewNames;
			}
		});
	}

}
