/*
 * Finds which catalog objects a diagram node links to and builds the model objects for those
 * nodes. Every id query goes through ids(), which binds the id as a Long and collects the first
 * result column without duplicates. The neighbour lookup merges four such lists: dependencies and
 * foreign keys, in both directions. The foreign key queries share the FOREIGN_KEYS subquery and
 * add their own conditions to its where clause. getErdEntityById reads one SYSOBJECTS row with
 * four existence counts and uses the row's subtype and those counts to choose the node type and
 * model class.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IERDDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.ExternalTable;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.View;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.model.erd.ERDDatabaseEntity;
import com.norrolix.manager.model.erd.KeyColumnNames;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lookups for the ER diagram by object id: object dependencies from SYSDEPENDENCIES, table
 * relations from the foreign keys in SYSCONS, and the model object of a catalog row.
 */
@Service
public class ERDDao extends ToolJdbcDao implements IERDDao {

	/** Foreign keys: the table holding the key (TABLEID) and the table owning the referenced index (RI.PID). */
	private static final String FOREIGN_KEYS = "select K.ID KID, K.TABLEID TID, RI.PID RTID, O.NAME CONS, S.NAME SCH, RI.NAME RIDX, RS.NAME RSCH from SYSCONS K"
			+ " join SYSOBJECTS O on O.ID = K.ID join SYSOBJECTS T on T.ID = K.TABLEID join SYSOBJECTS S on S.ID = T.SCHID"
			+ " join SYSOBJECTS RI on RI.ID = K.FINDEXID join SYSOBJECTS RS on RS.ID = RI.SCHID where K.TYPE$ = 'F'";

	/**
	 * Reads column 1 of each row and keeps the first appearance of each value, so a list sorted by
	 * the query stays sorted.
	 */
	private static ResultSetProcessor<List<String>> idsProcessor() {
		return new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> ids = new ArrayList<>();
				while (rs.next()) {
					String id = rs.getString(1);
					// Null ids are dropped, and an id that appears twice, such as from two
					// dependencies on the same object, is kept once.
					if (id != null && !ids.contains(id)) {
						ids.add(id);
					}
				}
				return ids;
			}
		};
	}

	/**
	 * The single id is bound as a Long, so a null or non-numeric id throws NumberFormatException
	 * before any query runs.
	 */
	private List<String> ids(String sql, String id) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(id));
		return select(sql, params, idsProcessor());
	}

	@Override
	public boolean objectExistsInDB(String objectId) {
		// If the id has no row, the list is empty, so the result is false.
		return !ids("select ID from SYSOBJECTS where ID = ?", objectId).isEmpty();
	}

	/** Everything linked to the object, by dependency or by foreign key, in either direction. */
	@Override
	public List<String> getNeighborIds(String objectId) {
		// The set keeps the order of first insertion: dependents, then dependencies, then
		// referencing tables, then referenced tables. An id found by more than one query stays at
		// its first position.
		Set<String> ids = new LinkedHashSet<>();
		ids.addAll(getObjectIdsDependingOnMe(objectId));
		ids.addAll(getObjectIdsMeDependOn(objectId));
		ids.addAll(getTableIdsDependingOnMe(objectId));
		ids.addAll(getTableIdsMeDependOn(objectId));
		// Removes the object itself when it depends on itself or its foreign key references its
		// own table. The match is by string, so it works only when objectId is written the way the
		// database returns the id.
		ids.remove(objectId);
		return new ArrayList<>(ids);
	}

	@Override
	public List<String> getObjectIdsDependingOnMe(String identifier) {
		// Objects whose SYSDEPENDENCIES rows name this id as REFED_ID, which means they depend on
		// it.
		return ids("select ID from SYSDEPENDENCIES where REFED_ID = ? order by ID", identifier);
	}

	@Override
	public List<String> getObjectIdsMeDependOn(String identifier) {
		return ids("select REFED_ID from SYSDEPENDENCIES where ID = ? order by REFED_ID", identifier);
	}

	/** Tables whose foreign keys reference this table. */
	@Override
	public List<String> getTableIdsDependingOnMe(String identifier) {
		// A foreign key reaches its referenced table through its index: FINDEXID is the referenced
		// index, and that index's PID is the table that owns it.
		return ids("select K.TABLEID from SYSCONS K join SYSOBJECTS RI on RI.ID = K.FINDEXID where K.TYPE$ = 'F'"
				+ " and RI.PID = ? order by K.TABLEID", identifier);
	}

	/** Tables this table's foreign keys reference. */
	@Override
	public List<String> getTableIdsMeDependOn(String identifier) {
		return ids("select RI.PID from SYSCONS K join SYSOBJECTS RI on RI.ID = K.FINDEXID where K.TYPE$ = 'F'"
				+ " and K.TABLEID = ? order by RI.PID", identifier);
	}

	/** Names of the columns that take part in one of the table's foreign keys. */
	@Override
	public Set<String> getForeignKeyColumnNamesByTableId(String id) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(id));
		// The foreign keys of one table are matched to ALL_CONS_COLUMNS by schema name and
		// constraint name. A column used by several keys is listed once, because it goes into a
		// set.
		return select("select C.COLUMN_NAME from (" + FOREIGN_KEYS + " and K.TABLEID = ?) F"
				+ " join ALL_CONS_COLUMNS C on C.OWNER = F.SCH and C.CONSTRAINT_NAME = F.CONS",
				params, new ResultSetProcessor<Set<String>>() {
					@Override
					public Set<String> process(ResultSet rs) throws SQLException {
						Set<String> names = new LinkedHashSet<>();
						while (rs.next()) {
							names.add(rs.getString(1));
						}
						return names;
					}
				});
	}

	/**
	 * The key columns of the foreign keys from the table parentId (holding the key) to the table
	 * childId (referenced), paired in order: the keys' columns and the referenced columns.
	 */
	@Override
	public KeyColumnNames getKeyColumnNamesBetweenTable(String parentId, String childId) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(parentId));
		params.add(Long.valueOf(childId));
		// Both ids are bound in order, TABLEID first and then RI.PID, so only the keys from
		// parentId that reference childId are returned. Each row holds constraint name, schema,
		// referenced index name and that index's schema, in that order.
		List<String[]> keys = select("select F.CONS, F.SCH, F.RIDX, F.RSCH from (" + FOREIGN_KEYS
				+ " and K.TABLEID = ? and RI.PID = ?) F order by F.CONS", params, new ResultSetProcessor<List<String[]>>() {
					@Override
					public List<String[]> process(ResultSet rs) throws SQLException {
						List<String[]> list = new ArrayList<>();
						while (rs.next()) {
							list.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
						}
						return list;
					}
				});
		List<String> sourceColumns = new ArrayList<>();
		List<String> targetColumns = new ArrayList<>();
		// Each key gets two more queries, and its columns are appended after those of the keys
		// before it. For example, key A over (a1, a2) referencing (r1, r2), followed by key B over
		// (b1) referencing (s1), gives source [a1, a2, b1] and target [r1, r2, s1].
		for (String[] key : keys) {
			List<Object> consParams = new ArrayList<>();
			// The owner is bound before the name, so key[1] (schema) comes first and then key[0]
			// (constraint name). Below, key[3] and key[2] are bound the same way for the index.
			consParams.add(key[1]);
			consParams.add(key[0]);
			sourceColumns.addAll(select("select COLUMN_NAME from ALL_CONS_COLUMNS where OWNER = ? and CONSTRAINT_NAME = ?"
					+ " order by POSITION", consParams, AdminSql.firstColumn()));
			List<Object> indexParams = new ArrayList<>();
			indexParams.add(key[3]);
			indexParams.add(key[2]);
			targetColumns.addAll(select("select COLUMN_NAME from ALL_IND_COLUMNS where INDEX_OWNER = ? and INDEX_NAME = ?"
					+ " order by COLUMN_POSITION", indexParams, AdminSql.firstColumn()));
		}
		// If the tables share no foreign key, both lists are empty.
		return new KeyColumnNames(sourceColumns, targetColumns);
	}


	/** The diagram node type and model object of a catalog row; null when the id is unknown. */
	@Override
	public ERDDatabaseEntity getErdEntityById(String id) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(id));
		// The four scalar subqueries count matching rows in the external table, materialized view,
		// function and partition catalogs. A count greater than zero turns the matching flag on
		// below. The schema is a left join, so its id and name may be null.
		final String[] row = select("select O.ID, O.NAME, O.SUBTYPE$, S.ID SCH_ID, S.NAME SCH_NAME, O.PID,"
				+ " (select count(*) from ALL_EXTERNAL_TABLES E where E.OWNER = S.NAME and E.TABLE_NAME = O.NAME),"
				+ " (select count(*) from ALL_MVIEWS M where M.OWNER = S.NAME and M.MVIEW_NAME = O.NAME),"
				+ " (select count(*) from ALL_OBJECTS A where A.OWNER = S.NAME and A.OBJECT_NAME = O.NAME and A.OBJECT_TYPE = 'FUNCTION'),"
				+ " (select count(*) from SYSHPARTTABLEINFO P where P.PART_TABLE_ID = O.ID)"
				+ " from SYSOBJECTS O left join SYSOBJECTS S on S.ID = O.SCHID where O.ID = ?", params,
				new ResultSetProcessor<String[]>() {
					@Override
					public String[] process(ResultSet rs) throws SQLException {
						if (!rs.next()) {
							return null;
						}
						// Ten values, one for each selected column. Index 0 is the id, 1 the name,
						// 2 the subtype, 3 and 4 the schema, 5 PID, and 6 to 9 the counts.
						String[] values = new String[10];
						for (int i = 0; i < values.length; i++) {
							values[i] = rs.getString(i + 1);
						}
						return values;
					}
				});
		// No SYSOBJECTS row has this id.
		if (row == null) {
			return null;
		}
		Schema schema = new Schema();
		schema.setId(row[3]);
		schema.setName(row[4]);
		// A null subtype becomes empty, so it reaches the default case instead of throwing in the
		// switch.
		String subType = StringUtil.trimToEmpty(row[2]);
		// Each count is compared as text to "0", so "2" sets the flag just as "1" does.
		boolean external = !"0".equals(row[6]);
		boolean mview = !"0".equals(row[7]);
		boolean function = !"0".equals(row[8]);
		boolean subTable = !"0".equals(row[9]);
		DiagramNodeType type;
		DatabaseObject object;
		// Only the subtypes listed below become nodes. Any other subtype, including an empty one,
		// makes the method return null, just as an unknown id does.
		switch (subType) {
		case "UTAB":
		case "STAB": {
			Table table = external ? new ExternalTable() : new Table();
			table.setSchema(schema);
			object = table;
			// The external flag is checked before the partition flag. A table with both counts
			// above zero is therefore drawn as an external table.
			type = external ? DiagramNodeType.EXTERNAL_TABLE : subTable ? DiagramNodeType.SUB_TABLE : DiagramNodeType.TABLE;
			break;
		}
		case "VIEW": {
			View view = mview ? new MView() : new View();
			view.setSchema(schema);
			object = view;
			type = mview ? DiagramNodeType.MVIEW : DiagramNodeType.VIEW;
			break;
		}
		case "PROC": {
			Procedure procedure = function ? new Function() : new Procedure();
			procedure.setSchema(schema);
			object = procedure;
			type = function ? DiagramNodeType.FUNCTION : DiagramNodeType.PROCEDURE;
			break;
		}
		case "TRIG": {
			Trigger trigger = new Trigger();
			trigger.setOwnerSchema(schema);
			object = trigger;
			type = DiagramNodeType.TRIGGER;
			break;
		}
		case "SEQ": {
			Sequence sequence = new Sequence();
			sequence.setSchema(schema);
			object = sequence;
			type = DiagramNodeType.SEQUENCE;
			break;
		}
		case "TYPE": {
			Type userType = new Type();
			userType.setSchema(schema);
			object = userType;
			type = DiagramNodeType.TYPE;
			break;
		}
		case "PKG": {
			com.norrolix.manager.model.Package pkg = new com.norrolix.manager.model.Package();
			pkg.setSchema(schema);
			object = pkg;
			type = DiagramNodeType.PACKAGE;
			break;
		}
		case "CLASS":
		case "JCLASS": {
			com.norrolix.manager.model.Class clazz = new com.norrolix.manager.model.Class();
			clazz.setSchema(schema);
			object = clazz;
			type = DiagramNodeType.CLASS;
			break;
		}
		case "SYNOM": {
			Synonym synonym = new Synonym();
			synonym.setSchema(schema);
			object = synonym;
			type = DiagramNodeType.SYNONYM;
			break;
		}
		case "DOMAIN": {
			Domain domain = new Domain();
			domain.setSchema(schema);
			object = domain;
			type = DiagramNodeType.DOMAIN;
			break;
		}
		case "OPERATOR": {
			UDOperator operator = new UDOperator();
			operator.setSchema(schema);
			object = operator;
			type = DiagramNodeType.UD_OPERATOR;
			break;
		}
		case "INDEX": {
			Index index = new Index();
			Table owner = new Table();
			// The owning table is known only by id, taken from the index row's PID, and by schema.
			// Its name is left unset.
			owner.setId(row[5]);
			owner.setSchema(schema);
			index.setTable(owner);
			object = index;
			type = DiagramNodeType.INDEX;
			break;
		}
		default:
			return null;
		}
		// Id and name are set once here, for every case that did not return null.
		object.setId(row[0]);
		object.setName(row[1]);
		ERDDatabaseEntity entity = new ERDDatabaseEntity();
		entity.setType(type);
		entity.setDatabaseEntity(object);
		return entity;
	}

	/**
	 * The diagram passes the navigator's user type: types 0 and 3 see every column, the others
	 * not the hidden columns whose names end in $.
	 */
	@Override
	public List<Column> getColumns(Table table, Integer limit) {
		List<Column> columns = DaoFactory.getDao(ITableDao.class).getColumns(table, true);
		// A null limit, 0 or 3 keeps every column. Any other value, such as 1, removes each column
		// whose name ends in $.
		if (limit != null && limit != 0 && limit != 3) {
			columns.removeIf(column -> column.getName().endsWith("$"));
		}
		return columns;
	}
}
