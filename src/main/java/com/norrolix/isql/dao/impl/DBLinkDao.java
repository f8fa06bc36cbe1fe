/*
 * Lists database links from SYSOBJECTS. Objects of TYPE$ 'GDBLINK' are listed by bare name.
 * Objects of SUBTYPE$ 'DBLINK' are joined to their schema row and prefixed with its name. The
 * union of both queries is sorted by NAME, and each row becomes one string.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IDBLinkDao;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class DBLinkDao extends ToolJdbcDao implements IDBLinkDao {

	@Override
	public List<String> getLinkNames() {
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {

			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> linkList = new ArrayList<String>();
				// Column 2 is the schema name, which the first half of the union selects as NULL.
				// An empty schema yields "LINK1"; otherwise the result is "SCH1.LINK1".
				while (rs.next()) {
					String schName = rs.getString(2);
					String linkName = rs.getString(1);
					if(StringUtil.isEmpty(schName)){
						linkList.add(linkName);
					}else{
						linkList.add(new StringBuilder(schName).append(".").append(linkName).toString());
					}
				}
				return linkList;
			}
		};
		// UNION also drops duplicate (name, schema) pairs before the final order by NAME.
		String sql = "(select NAME, NULL from SYSOBJECTS where TYPE$ = 'GDBLINK')"
					+ "union(select LINKS.NAME, SCHS.NAME from "
					+ "(select ID, NAME, SCHID from SYSOBJECTS where SUBTYPE$ = 'DBLINK') LINKS, "
					+ "(select ID, NAME from SYSOBJECTS where TYPE$='SCH') SCHS where LINKS.SCHID = SCHS.ID)"
					+ " order by NAME;";
		return super.select(sql, rsp);
	}

}
