package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a query into the value the DAO returns.
 */
public abstract class ResultSetProcessor<T> {

	/**
	 * getClass() gives the subclass, so entries are logged under the concrete processor.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	public abstract T process(ResultSet rs) throws SQLException;

	/**
	 * Whether the statement and result set stay open after {@link #process(ResultSet)}, because the
	 * returned value still reads from them.
	 */
	public boolean keepsResultSetOpen() {
		// By default the value is complete once process returns, so nothing has to stay open.
		return false;
	}
}
