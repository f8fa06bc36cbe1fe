package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.persistence.model.SQLResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Makes an {@link SQLResultSet} that reads the rows of the open result set as they are asked for.
 * After the run it tells the execution time measured around the statement, the server's warnings,
 * and the data the run left (the execute id of the statement, when the server gives one).
 */
public class LazyResultSetProcessor extends ResultSetProcessor<SQLResultSet> {

	private Long execTime;
	private String warning;
	private Object data;

	@Override
	public SQLResultSet process(ResultSet rs) throws SQLException {
		SQLResultSet result = new SQLResultSet(rs);
		SQLWarning warnings = rs.getWarnings();
		if (warnings != null) {
			// Appends to any warnings kept from earlier rather than replacing them.
			setWarning(warnings);
		}
		return result;
	}

	@Override
	public boolean keepsResultSetOpen() {
		// The returned SQLResultSet reads its rows from rs later, so the statement and result set
		// have to stay open.
		return true;
	}

	/** Nanoseconds the statement took; null before it ran. */
	public Long getExecTime() {
		return execTime;
	}

	public void setExecTime(Long execTime) {
		this.execTime = execTime;
	}

	/** The server's warnings, one a line; null when there were none. */
	public String getWarning() {
		return warning;
	}

	public void setWarning(SQLWarning warnings) {
		// Starts from the earlier text. For example, "a" followed by a chain of b and c gives "a",
		// "b" and "c" on three lines.
		StringBuilder sb = new StringBuilder(warning == null ? "" : warning);
		for (SQLWarning w = warnings; w != null; w = w.getNextWarning()) {
			if (sb.length() > 0) {
				sb.append(System.lineSeparator());
			}
			sb.append(w.getMessage());
		}
		// An empty chain with nothing earlier leaves null, never an empty string.
		this.warning = sb.length() == 0 ? null : sb.toString();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
