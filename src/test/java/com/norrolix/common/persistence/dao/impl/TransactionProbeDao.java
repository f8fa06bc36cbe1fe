/*
 * Implements the probe DAO on JdbcDao. Both insert methods share one body, so any difference in
 * their outcome comes from the TransactionType on each interface method. The row is written before
 * the optional throw.
 */
package com.norrolix.common.persistence.dao.impl;

import com.norrolix.common.persistence.dao.ITransactionProbeDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

@Service
public class TransactionProbeDao extends JdbcDao implements ITransactionProbeDao {

	@Override
	public void insertInTransaction(int id, boolean fail) {
		insert(id, fail);
	}

	@Override
	public void insertWithoutTransaction(int id, boolean fail) {
		insert(id, fail);
	}

	private void insert(int id, boolean fail) {
		// The id is cast to Object so that Arrays.asList builds a one-element List<Object> of
		// parameters.
		update("INSERT INTO PROBE(ID) VALUES (?)", Arrays.asList((Object) id));
		if (fail) {
			throw new IllegalStateException("probe failure");
		}
	}

	@Override
	public int count() {
		return select("SELECT COUNT(*) FROM PROBE", new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				// COUNT(*) returns exactly one row, so the result of next() is not checked.
				rs.next();
				return rs.getInt(1);
			}
		});
	}
}
