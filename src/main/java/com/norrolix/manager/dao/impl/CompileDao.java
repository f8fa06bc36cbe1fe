/*
 * Lists the invalid schema objects a server-wide compile can offer. One ALL_OBJECTS query, with
 * the INVALID status bound as a parameter, is mapped row by row into CompileObject entries. The
 * CASE expression turns each catalog type into a short code, so both CLASS and JAVA CLASS become
 * CLASS. The list keeps the query's owner, type and name order.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.ICompileDao;
import com.norrolix.manager.model.CompileObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a whole-server compile offers: every invalid view, procedure, function, trigger,
 * package, class and type, with the type codes the compile dialog uses.
 */
@Service
public class CompileDao extends ToolJdbcDao implements ICompileDao {

	@Override
	public List<CompileObject> getCompileObjectList() {
		// Only the eight types in the IN list reach the CASE, so the else branch yields TYPE for
		// rows whose type is TYPE and nothing else.
		String sql = "select OWNER, OBJECT_NAME, case OBJECT_TYPE when 'VIEW' then 'VIEW' when 'PROCEDURE' then 'PROC'"
				+ " when 'FUNCTION' then 'FUNC' when 'TRIGGER' then 'TRIG' when 'PACKAGE' then 'PKG'"
				+ " when 'CLASS' then 'CLASS' when 'JAVA CLASS' then 'CLASS' else 'TYPE' end from ALL_OBJECTS"
				+ " where STATUS = ? and OBJECT_TYPE in ('VIEW', 'PROCEDURE', 'FUNCTION', 'TRIGGER', 'PACKAGE', 'CLASS',"
				+ " 'JAVA CLASS', 'TYPE') order by OWNER, OBJECT_TYPE, OBJECT_NAME";
		List<Object> params = new ArrayList<>();
		// STATUS travels as a parameter, so the statement text never changes.
		params.add("INVALID");
		return select(sql, params, new ResultSetProcessor<List<CompileObject>>() {
			@Override
			public List<CompileObject> process(ResultSet rs) throws SQLException {
				List<CompileObject> list = new ArrayList<>();
				while (rs.next()) {
					CompileObject object = new CompileObject();
					object.setSchemaName(rs.getString(1));
					object.setName(rs.getString(2));
					object.setType(rs.getString(3));
					list.add(object);
				}
				return list;
			}
		});
	}
}
