package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProgramDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * The program editor's access to stored program text: it runs the CREATE OR REPLACE text as
 * written, reads the stored text of an object (its specification, then its body when it has
 * one) and recompiles it.
 */
@Service
public class ProgramDao extends ToolJdbcDao implements IProgramDao {

	@Override
	public void createOrReplaceProgram(String databaseObjectDDL) {
		execute(databaseObjectDDL);
	}

	/** The texts of the object with this id from SYSTEXTS, in order: specification first, body second. */
	@Override
	public List<String> getDDL(String databaseObjectName) {
		List<Object> params = new ArrayList<>();
		// The name must hold a numeric object id: it is bound as a Long, and text that is not a
		// number throws NumberFormatException before any query runs.
		params.add(Long.valueOf(databaseObjectName));
		return select("select TXT from SYSTEXTS where ID = ? order by SEQNO", params, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> texts = new ArrayList<>();
				while (rs.next()) {
					String text = rs.getString(1);
					// A null text becomes an empty string so each row still adds one entry, which
					// keeps the specification at index 0 and the body at index 1.
					texts.add(text == null ? "" : text);
				}
				return texts;
			}
		});
	}

	/** Compiles the object; without a schema (a text that names none) the name is taken in the current schema. */
	@Override
	public void compileProgram(DBObjectType type, String dbobjsch, String dbobjname) {
		// An empty or null schema leaves the name unqualified, so the database resolves it in the
		// current schema. Schema and name are quoted separately, giving "S"."N".
		update(new StringBuilder("ALTER ").append(keyword(type)).append(" ")
				.append(StringUtil.isEmpty(dbobjsch) ? "" : CatalogFilter.quote(dbobjsch) + ".")
				.append(CatalogFilter.quote(dbobjname)).append(" COMPILE").toString());
	}

	/** The object kind as ALTER ... COMPILE names it. */
	static String keyword(DBObjectType type) {
		switch (type) {
		// A system function compiles with the same keyword as a user function.
		case FUNCTION:
		case SYSTEM_FUNCTION:
			return "FUNCTION";
		case PACKAGE:
			return "PACKAGE";
		case CLASS:
			return "CLASS";
		case TYPE:
			return "TYPE";
		case TRIGGER:
			return "TRIGGER";
		case VIEW:
			return "VIEW";
		// Every kind not listed here, procedures included, is compiled as PROCEDURE.
		default:
			return "PROCEDURE";
		}
	}
}
