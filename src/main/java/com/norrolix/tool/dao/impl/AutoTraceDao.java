package com.norrolix.tool.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.dao.impl.JdbcDao;
import com.norrolix.common.service.Service;
import com.norrolix.tool.dao.IAutoTraceDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The server sends the automatic trace of a statement as messages (warnings) of that statement.
 */
@Service
public class AutoTraceDao extends JdbcDao implements IAutoTraceDao {

	@Override
	public String getAutoTrace(String sql) {
		try (Statement statement = getConnection().createStatement()) {
			boolean hasResultSet = statement.execute(sql);
			StringBuilder trace = new StringBuilder();
			while (true) {
				if (hasResultSet) {
					try (ResultSet rs = statement.getResultSet()) {
						while (rs.next()) {
							// the rows are not wanted, only the trace of reading them
						}
					}
				} else if (statement.getUpdateCount() == -1) {
					break;
				}
				hasResultSet = statement.getMoreResults();
			}
			for (SQLWarning w = statement.getWarnings(); w != null; w = w.getNextWarning()) {
				if (trace.length() > 0) {
					trace.append(System.lineSeparator());
				}
				trace.append(w.getMessage());
			}
			return trace.toString();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}
}
