/*
 * Loads the cipher list from the server's cipher view, filtered by the condition from getSeqnoStr.
 * Each row becomes one Cipher holding its id, name and type; the text values are not trimmed, and
 * an empty list comes back when no row matches.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.model.Cipher;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全加密策略DAO接口实现类
 * @see com.norrolix.manager.dao.impl.ToolJdbcDao
 * @see com.norrolix.manager.dao.ICipherDao
 */
@Service
public class CipherDao extends ToolJdbcDao implements ICipherDao {

	public List<Cipher> getCiphers() {
		ResultSetProcessor<List<Cipher>> rsProcessor = new ResultSetProcessor<List<Cipher>>() {

			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setId(rs.getString(1));
					cipher.setName(rs.getString(2));
					cipher.setType(rs.getInt(3));
					cipherList.add(cipher);
				}

				return cipherList;
			}
		};

		StringBuilder sql = new StringBuilder();
		// The trailing space is needed because the where clause is appended directly after it.
		sql.append("select distinct CYT_ID, CYT_NAME, CYT_TYPE from SYS.V$CIPHERS ");
		sql.append(new StringBuilder("where ").append(getSeqnoStr())
				.toString());

		return select(sql.toString(), rsProcessor);
	}

}
