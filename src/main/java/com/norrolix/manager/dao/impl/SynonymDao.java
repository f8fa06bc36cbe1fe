/*
 * Reads, creates and drops database synonyms by building SQL text and running it through the
 * inherited select and update helpers. The main query method builds one SELECT over SYSOBJECTS
 * from up to two branches: one for synonyms with no schema, and one for synonyms joined to their
 * schema row. It maps each row to a Synonym, with a Schema where the row has one. The Schema
 * overload, the count method and createOrReplaceSynonym all reuse that query. Create and drop send
 * the text from buildDDL and buildDropDDL, and getDDL asks the SYNONYMDEF function for a
 * definition.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class SynonymDao extends ToolJdbcDao implements ISynonymDao {

	@Override
	public List<Synonym> getSynonyms(Schema schema, int type) {
		// A null schema runs only the schema-less branch (synType 1); otherwise only the
		// schema-joined branch (synType 2) runs, filtered by the schema id.
		int synType = (schema == null ? 1 : 2);
		String schSymbol = (schema == null ? null : schema.getId());
		// No name filter, paging or order object is passed, so rows come back sorted by synonym
		// name.
		List<Synonym> synList = this.getSynonyms(schSymbol, false, false, null, false, false, 0L, 0L, synType, type, null);
		for(Synonym syn : synList) {
			// Replaces the Schema built from each row with the caller's instance; for a null
			// schema it stays null.
			syn.setSchema(schema);
		}
		return synList;
	}

	@Override
	public List<Synonym> getSynonyms(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name,
			boolean like, long pageSize, long pageNum, int synType, int type, OrderByObject obj) {
		// Columns are read by position, so both SELECT branches must keep the same order: id,
		// name, create date, target schema, target object, INFO1, schema id, schema name, a type
		// literal, then db link; column 9 is not read.
		ResultSetProcessor<List<Synonym>> rsp = new ResultSetProcessor<List<Synonym>>() {
			@Override
			public List<Synonym> process(ResultSet rs) throws SQLException {
				String schId = null;
				String schName = null;
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));
					synonym.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					synonym.setObjectSchemaName(rs.getString(4));
					synonym.setObjectName(rs.getString(5));
					int info1 = rs.getInt(6);
					// Only bit 0 of INFO1 is tested: INFO1 = 3 has it set and gives
					// SYNONYM_TYPE_PUB, INFO1 = 2 has it clear and gives SYNONYM_TYPE_UNPUB.
					synonym.setType((info1 & 0x01) == 0 ? Synonym.SYNONYM_TYPE_UNPUB : Synonym.SYNONYM_TYPE_PUB);
					schId = StringUtil.trimToEmpty(rs.getString(7));
					schName = StringUtil.trimToEmpty(rs.getString(8));
					synonym.setDbLink(rs.getString(10));
					// The schema-less branch selects NULL for both schema columns, which trim to
					// empty, so its rows always land here as public with no schema.
					if(StringUtil.isEmpty(schId) || StringUtil.isEmpty(schName)) {
						synonym.setPublic(true);
						synonym.setSchema(null);
					}
					else {
						Schema schema = new Schema();
						schema.setId(schId);
						schema.setName(schName);
						synonym.setPublic(false);
						synonym.setSchema(schema);
					}
					synonymList.add(synonym);
				}
				return synonymList;
			}};
			
		StringBuilder sql = new StringBuilder(128);
		// The hint goes straight after select and before any TOP clause.
		String hint = " /*+ ORDER(SYNOM_OBJ_INNER, SCH_OBJ_INNER, USER_OBJ_INNER)*/";
			
		sql.append(new StringBuilder("select ").append(hint).toString());
		if(pageSize > 0 && pageNum > 0) {
			// Paging adds a TOP clause to the outer select whose offset is pageSize*(pageNum-1), with
			// pageSize rows after it. For pageSize 20 and pageNum 3 this gives "top 40, 20". The
			// trailing "*" follows it.
			sql.append(" top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		}
		sql.append(" * from ");
		
		sql.append("(");
		// synType picks the branches: 1 keeps only this schema-less branch, 2 only the
		// schema-joined branch, and 0 both, combined with union.
		if (synType != 2) {
			sql.append("(");
			sql.append("select DSYNOM_OBJ_INNER.ID, DSYNOM_OBJ_INNER.NAME SYN_OBJ_NAME, DSYNOM_OBJ_INNER.CRTDATE, SF_DECODE_SYNONYM_OBJECT_NAME(DSYNOM_OBJ_INNER.INFO6, 1)"
					+ " as OBJ_SCH_NAME, SF_DECODE_SYNONYM_OBJECT_NAME(DSYNOM_OBJ_INNER.INFO6, 2) as OBJ_TAB_NAME, DSYNOM_OBJ_INNER.INFO1 SYN_OBJ_TYPE, NULL,"
					+ " NULL SCH_OBJ_NAME ,'P' as SYN_TYPE");
			sql.append(",SF_DECODE_SYNONYM_OBJECT_NAME(DSYNOM_OBJ_INNER.INFO6, 3) as OBJ_DBLINK_NAME");
			sql.append(" from SYSOBJECTS DSYNOM_OBJ_INNER");
			sql.append(getCheckPrivStrFrom(false));
			sql.append(" where DSYNOM_OBJ_INNER.type$='DSYNOM'");
			if(StringUtil.isNotEmpty(symbol)) {
				sql.append(" and ");
				sql.append(getSymbolStr(symbol, name, like));
			}
			// type 1 keeps rows with INFO1 bit 0 set, any other non-zero type keeps rows with it
			// clear, and 0 adds no filter; the second branch repeats this rule.
			if(type != 0) {
				if(type == 1) {
					sql.append(" and DSYNOM_OBJ_INNER.INFO1&0x01=0x01");
				} else {
					sql.append(" and DSYNOM_OBJ_INNER.INFO1&0x01=0x00");
				}
			}
			sql.append(" and ");
			sql.append(getCheckPrivStrWhere("DSYNOM_OBJ_INNER.SCHID","DSYNOM_OBJ_INNER.ID","DSYNOM_OBJ_INNER.ID", false));
			sql.append(")");
		}
		if (synType == 0) {
			sql.append(" union ");
		}
		if (synType != 1) {	
			sql.append("(");
			// Joins the filtered synonym rows to schema rows on SCHID so each result row carries
			// the schema id and name the mapper needs.
			sql.append("select SYN_OBJ.ID SYN_ID, SYN_OBJ.NAME SYN_OBJ_NAME, SYN_OBJ.CRTDATE, SYN_OBJ.OBJ_SCH_NAME OBJ_SCH_NAME, SYN_OBJ.OBJ_TAB_NAME OBJ_TAB_NAME, SYN_OBJ.INFO1 SYN_OBJ_TYPE,"
					+ " SCH_OBJ.ID SCH_ID, SCH_OBJ.NAME SCH_OBJ_NAME,'P' as SYN_TYPE,SYN_OBJ.OBJ_DBLINK_NAME from ");
			sql.append("(select SYNOM_OBJ_INNER.ID, SYNOM_OBJ_INNER.NAME, SYNOM_OBJ_INNER.CRTDATE, SF_DECODE_SYNONYM_OBJECT_NAME(SYNOM_OBJ_INNER.INFO6, 1) as OBJ_SCH_NAME, "
					+ "SF_DECODE_SYNONYM_OBJECT_NAME(SYNOM_OBJ_INNER.INFO6, 2) as OBJ_TAB_NAME, SYNOM_OBJ_INNER.SCHID, SYNOM_OBJ_INNER.INFO1");
			sql.append(",SF_DECODE_SYNONYM_OBJECT_NAME(SYNOM_OBJ_INNER.INFO6, 3) as OBJ_DBLINK_NAME");
			sql.append(" from SYSOBJECTS SYNOM_OBJ_INNER");
			sql.append(getCheckPrivStrFrom());
			sql.append(" where SYNOM_OBJ_INNER.subtype$='SYNOM'");
			sql.append(" and SYNOM_OBJ_INNER.type$='SCHOBJ' ");
			if(StringUtil.isNotEmpty(symbol)) {
				sql.append(" and ");
				sql.append(getSymbolStr(symbol, name, like, "SYNOM_OBJ_INNER.NAME", "SYNOM_OBJ_INNER.ID"));
			}
			// The schema symbol filters the synonym's SCHID here and the schema rows below;
			// schName and schLike are handed to the helpers unchanged.
			if(StringUtil.isNotEmpty(schSymbol)) {
				sql.append(" and ");
				sql.append(getSchemaSymbolStr(schSymbol, schName, schLike, "SYNOM_OBJ_INNER.SCHID"));
			}
			sql.append(" and ");
			sql.append(getCheckPrivStrWhere("SYNOM_OBJ_INNER.SCHID","SYNOM_OBJ_INNER.ID","SYNOM_OBJ_INNER.ID"));
			if(type != 0) {
				if(type == 1) {
					sql.append(" and SYNOM_OBJ_INNER.INFO1&0x01=0x01");
				} else {
					sql.append(" and SYNOM_OBJ_INNER.INFO1&0x01=0x00");
				}
			}
			sql.append(") SYN_OBJ, ");

			sql.append("(select ID, NAME from SYSOBJECTS where TYPE$='SCH'");
			// Here the symbol is trimmed before the emptiness test, so a blank symbol adds no
			// filter on the schema rows.
			if(StringUtil.isNotEmpty(StringUtil.trimToEmpty(schSymbol))) {
				sql.append(" and ");
				sql.append(getSymbolStr(schSymbol, schName, schLike));
			}
			sql.append(") SCH_OBJ ");
			sql.append("where SYN_OBJ.SCHID = SCH_OBJ.ID");
			sql.append(")");
		}
		// Closes the derived table opened before the branches, so ORDER BY applies to the whole
		// result through aliases that both branches define.
		sql.append(")");
		if (obj != null) {
			// A NOORDER request is rewritten on the caller's object to column 1 ascending, so the
			// caller can see the ordering that was used.
			if(obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
				obj.setColIndex(1);
				obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
			}
			sql.append(" ORDER BY ");
			// Indexes 1 to 6 map to synonym name, schema name, type literal, INFO1, target schema
			// and target object.
			switch (obj.getColIndex()) {
				case 1:
					sql.append("SYN_OBJ_NAME");
					break;
				case 2:
					sql.append("SCH_OBJ_NAME");
					break;
				case 3:
					sql.append("SYN_TYPE");
					break;
				case 4:
					sql.append("SYN_OBJ_TYPE");
					break;
				case 5:
					sql.append("OBJ_SCH_NAME");
					break;
				case 6:
					sql.append("OBJ_TAB_NAME");
					break;
				default:
					break;
			}
			switch (obj.getOrderByType()) {
				case OrderByObject.ORDER_TYPE_ASC:
					sql.append(" ASC");
					break;
				case OrderByObject.ORDER_TYPE_DESC:
					sql.append(" DESC");
					break;
				default:
					break;
			}
		} else {
			sql.append(" ORDER BY SYN_OBJ_NAME");
		}
		return super.select(sql.toString(), rsp);
	}

	@Override
	public int getSynonymsCount(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name,
			boolean like, int synType, int type) {
		// Runs the full unpaged query and takes the list size, so counting costs as much as
		// fetching every matching row.
		return this.getSynonyms(schSymbol, schName, schLike, symbol, name, like, 0L, 0L, synType, type, null).size();
	}

	@Override
	public List<String> getSchemaObjects(String schemaName) {
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> schemaList = new ArrayList<>();
				while (rs.next()) {
					schemaList.add(rs.getString(1));
				}
				return schemaList;
			}
		};
		StringBuilder sql = new StringBuilder();
		// distinct applies to the name and subtype pair, so a name shared by objects of two
		// subtypes is returned twice; only the name is read.
		sql.append("select distinct SCHOBJ_INNER.name, SCHOBJ_INNER.subtype$ from sysobjects SCHOBJ_INNER");
		sql.append(getCheckPrivStrFrom());
		sql.append(new StringBuilder(" where SCHOBJ_INNER.type$='SCHOBJ' and SCHOBJ_INNER.schid=(select id from sysobjects where type$='SCH' "
				+ "and name='").append(SQLUtil.processSingleQuoteOfName(schemaName)).append("') ").toString());
		// Names matching either LIKE pattern are excluded; in LIKE, % matches any run of
		// characters and _ exactly one.
		sql.append(" and SCHOBJ_INNER.NAME not like 'CTI$%$_' and SCHOBJ_INNER.NAME not like '%$AUX' ");
		sql.append(" and ");
		sql.append(getCheckPrivStrWhere("SCHOBJ_INNER.SCHID","SCHOBJ_INNER.ID","SCHOBJ_INNER.ID"));
		sql.append(" order by SCHOBJ_INNER.SUBTYPE$;");
		return select(sql.toString(), rsp);
	}

	@Override
	public void createOrReplaceSynonym(Synonym synonym, boolean modify) {
		super.update(buildDDL(synonym, modify));
		// Reloads the schema's synonyms with type 2 (INFO1 bit 0 clear) and copies the first one
		// with the same name into the argument via reset; if none matches, the argument stays as
		// it was.
		List<Synonym> synonymList = getSynonyms(synonym.getSchema(), 2);
		for(Synonym syn : synonymList) {
			if(syn.getName().equals(synonym.getName())) {
				synonym.reset(syn);
				break;
			}
		}
	}

	@Override
	public void dropSynonym(Synonym synonym) {
		super.update(buildDropDDL(synonym));
	}

	@Override
	public String buildDDL(Synonym synonym, boolean modify) {
		StringBuilder sql = new StringBuilder(64);
		sql.append("CREATE ");
		if(modify) {
			sql.append("OR REPLACE ");
		}
		if(synonym.isPublic()) {
			sql.append("PUBLIC ");
		}
		sql.append("SYNONYM ");
		// The target schema, object and optional db link are each double-quoted after SQLUtil
		// processes embedded double quotes; for S, T and L the tail reads FOR "S"."T"@"L".
		sql.append(synonym.getFullName());
		sql.append(" FOR \"");
		sql.append(SQLUtil.processDoubleQuoteOfName(synonym.getObjectSchemaName()));
		sql.append("\".\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(synonym.getObjectName()));
		sql.append("\"");
		if(StringUtil.isNotEmpty(synonym.getDbLink())) {
			sql.append("@\"").append(SQLUtil.processDoubleQuoteOfName(synonym.getDbLink())).append("\"");
		}
		return sql.toString();
	}

	@Override
	public String getDDL(Synonym synonym) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				// Keeps the last row's value and returns an empty string when there is no row.
				String defs = "";
				while (rs.next()) {
					defs = rs.getString(1);
				}
				return defs;
			}
		};
		String userName = null;
		boolean showSchema = true;
		// With a schema, the definition is asked for under that schema's name with the schema
		// shown (1); without one, the session user's name is used and the schema is not shown (0).
		if (synonym.getSchema() != null) {
			userName = synonym.getSchema().getName();
			showSchema = true;
		} 
		else {
			Session currentSession = SessionContext.currentSession();
			userName = currentSession.getUserName();
			showSchema = false;
		}
		StringBuilder sql = new StringBuilder();
		// SYNONYMDEF receives the user name, the synonym name, 0 for public or 1 otherwise, and
		// the show-schema flag.
		sql.append(new StringBuilder(" select SYNONYMDEF('").append(SQLUtil.processSingleQuoteOfName(userName) ).append(
				"','").append(SQLUtil.processSingleQuoteOfName(synonym.getName())).append("',").append(synonym.isPublic() ? 0 : 1).append(
				",").append(showSchema ? 1 : 0).append(")").toString());
		return select(sql.toString(), rsp);
	}

	@Override
	public String buildDropDDL(Synonym synonym) {
		StringBuilder sql = new StringBuilder(64);
		sql.append("DROP ");
		if(synonym.isPublic()) {
			sql.append("PUBLIC ");
		}
		sql.append("SYNONYM ");
		sql.append(synonym.getFullName());
		// Unlike buildDDL, this statement ends with a semicolon.
		sql.append(";");
		return sql.toString();
	}
}
