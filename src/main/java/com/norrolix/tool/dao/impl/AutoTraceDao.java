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
 * The server sends the automatic trace of a statement as messages (warnings) of that statement and of the
 * result sets it reads.
 */
@Service
public class AutoTraceDao extends JdbcDao implements IAutoTraceDao {

	@Override
	public String getAutoTrace(String sql) {
		try (Statement statement = getConnection().createStatement()) {
			boolean hasResultSet = statement.execute(sql);
			StringBuilder trace = new StringBuilder();
			// Walks every result of the statement; the loop ends only when there is no result set
			// and the update count is -1.
			while (true) {
				if (hasResultSet) {
					try (ResultSet rs = statement.getResultSet()) {
						while (rs.next()) {
							// the rows are not wanted, only the trace of reading them
						}
						// The result set's warnings are read before try-with-resources closes it.
						append(trace, rs.getWarnings());
					}
				} else if (statement.getUpdateCount() == -1) {
					break;
				}
				hasResultSet = statement.getMoreResults();
			}
			// The statement's own warnings come last, after all its results were read.
			append(trace, statement.getWarnings());
			return trace.toString();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** The messages of the warnings, one a line: those of a statement and those of the result sets it read. */
	private static void append(StringBuilder trace, SQLWarning warnings) {
		for (SQLWarning w = warnings; w != null; w = w.getNextWarning()) {
			// A separator goes only between messages, so there is no trailing line break.
			if (trace.length() > 0) {
				trace.append(System.lineSeparator());
			}
			trace.append(w.getMessage());
		}
	}
}
