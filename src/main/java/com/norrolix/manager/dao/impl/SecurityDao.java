/*
 * Reads pages of the login history from SYSLOGINHISTORY, newest first, and counts its rows.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISecurityDao;
import com.norrolix.manager.model.AccessHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The login (access) history the server keeps in SYSLOGINHISTORY.
 * @see com.norrolix.manager.dao.ISecurityDao
 */
@Service
public class SecurityDao extends ToolJdbcDao implements ISecurityDao {

	/**
	 * Page pageNum (from 1) of pageSize logins, newest first; all for a size or number below 1.
	 */
	@Override
	public List<AccessHistory> getAccessHistory(long pageSize, long pageNum) {
		// AdminSql.selectPage supplies the start of the select with its paging, so the column list
		// follows it directly; with pageSize 20 and pageNum 3, the 41st to 60th newest logins come
		// back.
		String sql = AdminSql.selectPage(pageSize, pageNum) + " ID, USERNAME, IP_ADDR, LOGIN_TIME from SYSLOGINHISTORY order by LOGIN_TIME desc";
		return select(sql, new ResultSetProcessor<List<AccessHistory>>() {
			@Override
			public List<AccessHistory> process(ResultSet rs) throws SQLException {
				List<AccessHistory> list = new ArrayList<AccessHistory>();
				while (rs.next()) {
					AccessHistory history = new AccessHistory();
					history.setLoginId(rs.getString(1));
					// A null name, address or time becomes an empty string.
					history.setLoginName(StringUtil.trimToEmpty(rs.getString(2)));
					history.setAccIP(StringUtil.trimToEmpty(rs.getString(3)));
					history.setAccDT(StringUtil.trimToEmpty(rs.getString(4)));
					list.add(history);
				}
				return list;
			}
		});
	}

	@Override
	public long getAccessHistoryCount() {
		Long count = select("select count(*) from SYSLOGINHISTORY", AdminSql.firstLong());
		// A count of null is reported as 0.
		return count == null ? 0L : count;
	}
}
