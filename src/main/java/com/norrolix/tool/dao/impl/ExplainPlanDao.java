/*
 * Both queries go through JdbcDao.select with a row processor that collects the whole result
 * before returning.
 */
package com.norrolix.tool.dao.impl;

import com.norrolix.common.persistence.dao.impl.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.tool.dao.IExplainPlanDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plans through the server's EXPLAIN statement; operator descriptions from its catalog view
 * V$SQL_NODE_NAME.
 */
@Service
public class ExplainPlanDao extends JdbcDao implements IExplainPlanDao {

	private static final String NODE_NAME_SQL = "SELECT NAME, DESC_CONTENT FROM V$SQL_NODE_NAME";

	@Override
	public String getExplainPlan(String sql) {
		// One trailing semicolon is dropped so it does not end up inside the EXPLAIN statement: "
		// SELECT 1; " runs as EXPLAIN SELECT 1.
		String statement = sql.trim();
		if (statement.endsWith(";")) {
			statement = statement.substring(0, statement.length() - 1);
		}
		return select("EXPLAIN " + statement, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				StringBuilder plan = new StringBuilder();
				while (rs.next()) {
					if (plan.length() > 0) {
						plan.append(System.lineSeparator());
					}
					// Only the first column is read, and each row becomes one line of the plan
					// text.
					plan.append(rs.getString(1));
				}
				return plan.toString();
			}
		});
	}

	@Override
	public Map<String, String> getNodeMap() {
		return select(NODE_NAME_SQL, new ResultSetProcessor<Map<String, String>>() {
			@Override
			public Map<String, String> process(ResultSet rs) throws SQLException {
				// LinkedHashMap keeps the catalog's row order; when a name repeats, the last
				// description wins.
				Map<String, String> nodeMap = new LinkedHashMap<String, String>();
				while (rs.next()) {
					nodeMap.put(rs.getString(1), rs.getString(2));
				}
				return nodeMap;
			}
		});
	}
}
