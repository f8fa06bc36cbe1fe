package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.transaction.TransactionType;

import java.util.List;

/**
 * Runs statements typed by the user on the current session.
 * <p>
 * A result is an {@code SQLResultSet} for a query, an {@code Integer} update count for other
 * statements, or an {@code Iterator} of {@code SQLProcedure} for a call or block that returns
 * several results.
 */
public interface IJdbcDao {

	/** Runs the statement without parameters. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	Object execute(String sql);

	/** Runs the statement with the parameters; a query result is read lazily by the processor. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	Object execute(String sql, List<Object> params, LazyResultSetProcessor processor);

	/** Runs the statement with the parameters; a query result is what the processor makes of it. */
	@TransactionType(TransactionType.NO_TRANSACTION)
	Object execute2(String sql, List<Object> params, ResultSetProcessor<?> processor);
}
