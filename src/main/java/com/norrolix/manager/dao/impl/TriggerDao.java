/*
 * Reads triggers from the catalog and writes the statements that create, change and drop them.
 * Every trigger query starts from TRIGGER_SELECT and is turned into Trigger models by
 * triggerProcessor, which hands columns 6 to 15 to fill; the list, count and lookup methods only
 * append filters, parameters, ordering and paging to that text. buildDDL, with buildTimerClause
 * for timer events, turns a model back into CREATE TRIGGER text, which createTrigger and
 * modifyTrigger run through update. createTrigger then looks the new trigger up again to learn its
 * id and creation date, and fillTrigger reads the server's DDL only after the definition row is
 * found.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Triggers on the database, a schema, a table or a view. Their ids come from SYSOBJECTS
 * (subtype TRIG), their definition from the ALL_TRIGGERS view: BASE_OBJECT_TYPE tells the kind.
 */
@Service
public class TriggerDao extends ToolJdbcDao implements ITriggerDao {

	/**
	 * The select list is read by position (1 to 16) in triggerProcessor and fill, so adding or
	 * moving a column means changing those indexes too. Each trigger object is joined to its
	 * schema through SCHID and to ALL_TRIGGERS by owner name and trigger name.
	 */
	private static final String TRIGGER_SELECT = "select O.ID TRIG_ID, O.NAME TRIG_NAME, O.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, A.BASE_OBJECT_TYPE,"
			+ " A.TABLE_OWNER, A.TABLE_NAME, A.STATUS, A.TRIGGER_TYPE, A.TRIGGERING_EVENT, A.WHEN_CLAUSE,"
			+ " A.REFERENCING_NAMES, A.COLUMN_NAME, A.TRIGGER_BODY, O.VALID"
			+ " from SYSOBJECTS O join SYSOBJECTS S on O.SCHID = S.ID"
			+ " join ALL_TRIGGERS A on A.OWNER = S.NAME and A.TRIGGER_NAME = O.NAME"
			+ " where O.SUBTYPE$ = 'TRIG' and S.TYPE$ = 'SCH'";

	/**
	 * Sort expressions handed to CatalogFilter.order, with O.NAME as the fallback; each uses the
	 * O, S and A aliases of TRIGGER_SELECT and must stay valid in that query.
	 */
	private static final String[] ORDER_COLUMNS = { "O.NAME", "S.NAME", "A.TABLE_NAME", "A.TRIGGER_TYPE",
			"A.STATUS", "O.CRTDATE" };

	/**
	 * Finds the old-row alias in the REFERENCING text, with or without ROW, in any case; the alias
	 * is either a whole double-quoted name or the next run of non-blank characters. For OLD ROW AS
	 * "o" NEW AS n, group 1 is "o" with its quotes, which unquote then removes.
	 */
	private static final Pattern ALIAS_OLD = Pattern.compile("OLD\\s+(?:ROW\\s+)?AS\\s+(\"[^\"]*\"|\\S+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Same as ALIAS_OLD for the new-row alias; for the example above, group 1 is n.
	 */
	private static final Pattern ALIAS_NEW = Pattern.compile("NEW\\s+(?:ROW\\s+)?AS\\s+(\"[^\"]*\"|\\S+)", Pattern.CASE_INSENSITIVE);

	/** The kind code of a BASE_OBJECT_TYPE value. */
	static int kindOf(String baseObjectType) {
		// trimToEmpty turns null into an empty string, and the root locale keeps upper-casing
		// independent of the default locale.
		String type = StringUtil.trimToEmpty(baseObjectType).toUpperCase(Locale.ROOT);
		// Prefixes are tested, so values with more text after the kind word still match.
		if (type.startsWith("DATABASE")) {
			return Trigger.TRIG_TYPE_DATABASE;
		}
		if (type.startsWith("SCHEMA")) {
			return Trigger.TRIG_TYPE_SCHEMA;
		}
		if (type.startsWith("VIEW")) {
			return Trigger.TRIG_TYPE_VIEW;
		}
		// Anything else falls back to a table trigger, including null or empty input: null becomes
		// "" and matches no prefix.
		return Trigger.TRIG_TYPE_TABLE;
	}

	/**
	 * With a non-null fixedSchema, every trigger shares that instance and columns 4 and 5 are not
	 * read; with null, each row gets its own Schema built from them.
	 */
	private static ResultSetProcessor<List<Trigger>> triggerProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Trigger>>() {
			@Override
			public List<Trigger> process(ResultSet rs) throws SQLException {
				List<Trigger> triggers = new ArrayList<>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setId(rs.getString(1));
					trigger.setName(rs.getString(2));
					trigger.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// triggersOfKind passes its schema argument here, so triggers read with a
					// schema filter keep the caller's Schema object.
					Schema schema = fixedSchema;
					if (schema == null) {
						schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
					}
					trigger.setOwnerSchema(schema);
					fill(trigger, rs);
					// A trigger counts as valid unless column 16 is N in any case; null, empty and
					// any other value give valid.
					trigger.setValid(!"N".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(16))));
					triggers.add(trigger);
				}
				return triggers;
			}
		};
	}

	/** Copies columns 6 to 15 of a trigger row into the model. */
	private static void fill(Trigger trigger, ResultSet rs) throws SQLException {
		// The kind decides which object is built below and whether row or statement level is read
		// at all.
		int kind = kindOf(rs.getString(6));
		trigger.setTrigType(kind);
		String objectOwner = StringUtil.trimToEmpty(rs.getString(7));
		String objectName = StringUtil.trimToEmpty(rs.getString(8));
		if (kind == Trigger.TRIG_TYPE_TABLE || kind == Trigger.TRIG_TYPE_VIEW) {
			// View is assignable to Table, so one variable serves both kinds; the object's schema
			// carries only a name, without an id.
			Table object = kind == Trigger.TRIG_TYPE_VIEW ? new View() : new Table();
			Schema objectSchema = new Schema();
			objectSchema.setName(objectOwner);
			object.setSchema(objectSchema);
			object.setName(objectName);
			trigger.setTriggerObject(object);
		} else if (kind == Trigger.TRIG_TYPE_SCHEMA) {
			Schema objectSchema = new Schema();
			objectSchema.setName(StringUtil.isEmpty(objectOwner) ? objectName : objectOwner);
			trigger.setTriggerObject(objectSchema);
		}
		// Only a status equal to ENABLED, ignoring case, enables the trigger; null or any other
		// value leaves it disabled.
		trigger.setEnable("ENABLED".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(9))));
		// The timing text is matched by prefix: AFTER EACH ROW gives EXEC_AFTER, INSTEAD OF gives
		// EXEC_INSTEAD_OF, and anything else, empty included, gives EXEC_BEFORE.
		String timing = StringUtil.trimToEmpty(rs.getString(10)).toUpperCase(Locale.ROOT);
		if (timing.startsWith("INSTEAD")) {
			trigger.setExecType(Trigger.EXEC_INSTEAD_OF);
		} else if (timing.startsWith("AFTER")) {
			trigger.setExecType(Trigger.EXEC_AFTER);
		} else {
			trigger.setExecType(Trigger.EXEC_BEFORE);
		}
		if (kind == Trigger.TRIG_TYPE_TABLE || kind == Trigger.TRIG_TYPE_VIEW) {
			// ROW anywhere in the timing text means row level, so BEFORE EACH ROW is a row
			// trigger; other kinds leave rsType as it was.
			trigger.setRsType(timing.contains("ROW") ? Trigger.RS_TYPE_ROW : Trigger.RS_TYPE_STATMENT);
		}
		String event = StringUtil.trimToEmpty(rs.getString(11)).toUpperCase(Locale.ROOT);
		trigger.setTrigEvent(event);
		List<String> events = new ArrayList<>();
		// The event text is split on OR with its surrounding blanks: INSERT OR UPDATE OR DELETE
		// gives three parts, and an empty event gives none, because the single empty part is
		// dropped.
		for (String part : event.split("\\s+OR\\s+")) {
			if (!part.trim().isEmpty()) {
				events.add(part.trim());
			}
		}
		trigger.setEvents(events.toArray(new String[0]));
		// Each flag needs a part exactly equal to the word after trimming and upper-casing.
		trigger.setInsert(events.contains("INSERT"));
		trigger.setUpdate(events.contains("UPDATE"));
		trigger.setDelete(events.contains("DELETE"));
		trigger.setCondition(StringUtil.trimToEmpty(rs.getString(12)));
		String references = StringUtil.trimToEmpty(rs.getString(13));
		Matcher oldMatcher = ALIAS_OLD.matcher(references);
		// Without a match the default aliases are stored, so the model always holds an old and a
		// new alias.
		trigger.setAliasOld(oldMatcher.find() ? unquote(oldMatcher.group(1)) : Trigger.DEFAULT_ALIAS_OLD);
		Matcher newMatcher = ALIAS_NEW.matcher(references);
		trigger.setAliasNew(newMatcher.find() ? unquote(newMatcher.group(1)) : Trigger.DEFAULT_ALIAS_NEW);
		String columns = StringUtil.trimToEmpty(rs.getString(14));
		if (StringUtil.isNotEmpty(columns)) {
			List<String> names = new ArrayList<>();
			// Names are split on commas, trimmed and unquoted one by one: "A", B gives A and B;
			// with an empty column text, column names are left unset.
			for (String column : columns.split(",")) {
				names.add(unquote(column.trim()));
			}
			trigger.setColumnNames(names);
		}
		trigger.setBody(StringUtil.trimToEmpty(rs.getString(15)));
	}

	private static String unquote(String name) {
		// The length check keeps a lone quote character from counting as both the opening and the
		// closing quote; after the outer pair is removed, doubled quotes collapse, so "a""b"
		// becomes a"b.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		return name;
	}

	private List<Trigger> triggersOfKind(Schema schema, String baseObjectType) {
		// The kind is matched as a prefix parameter, for example VIEW becomes VIEW%.
		StringBuilder sql = new StringBuilder(TRIGGER_SELECT).append(" and A.BASE_OBJECT_TYPE like ?");
		List<Object> params = new ArrayList<>();
		params.add(baseObjectType + "%");
		// Without a schema, triggers of every schema are listed and each row builds its own
		// Schema.
		if (schema != null) {
			sql.append(" and S.NAME = ?");
			params.add(schema.getName());
		}
		sql.append(" order by O.NAME");
		// The schema goes to the processor too, so filtered rows share the caller's Schema object.
		return select(sql.toString(), params, triggerProcessor(schema));
	}

	@Override
	public List<Trigger> getDatabaseTriggers(Schema schema) {
		return triggersOfKind(schema, "DATABASE");
	}

	@Override
	public List<Trigger> getSchemaTriggers(Schema schema) {
		return triggersOfKind(schema, "SCHEMA");
	}

	@Override
	public List<Trigger> getTableTriggers(Schema schema) {
		return triggersOfKind(schema, "TABLE");
	}

	@Override
	public List<Trigger> getViewTriggers(Schema schema) {
		return triggersOfKind(schema, "VIEW");
	}

	/** Triggers defined on one table or view. */
	@Override
	public List<Trigger> getTriggers(String object_owner, String object_name) {
		// Parameters follow the placeholder order: owner first, then object name.
		List<Object> params = new ArrayList<>();
		params.add(object_owner);
		params.add(object_name);
		// Passing null makes each row build its own Schema from columns 4 and 5.
		return select(TRIGGER_SELECT + " and A.TABLE_OWNER = ? and A.TABLE_NAME = ? order by O.NAME", params,
				triggerProcessor(null));
	}

	/**
	 * Six filters, each a value with its name and like flags: the trigger's schema, its event, its
	 * status, the schema and the name of the object it is defined on, and the trigger itself (name,
	 * or id when the name flag is off); type is the mask of the kinds listed.
	 */
	private static String buildListSql(List<Object> params, String ownerName, boolean ownerType, boolean opt,
			String event, boolean eventType, boolean opt2, String status, boolean statusType, boolean opt3,
			String objectOwner, boolean objectOwnerType, boolean opt4, String objectName, boolean objectNameType,
			boolean opt5, String trigger, boolean triggerType, boolean opt6, String tag, boolean tagType, boolean tagOpt,
			int type) {
		// Each CatalogFilter.symbol call gets the value, a name flag and a like flag, then the
		// column used for names and the one used for ids. The event and tag filters always pass
		// true as the name flag and switch like on when their own flag is set or their type flag
		// is off; the status and object filters use like only when both of their flags are set.
		StringBuilder sql = new StringBuilder(TRIGGER_SELECT);
		CatalogFilter.symbol(sql, params, ownerName, ownerType, opt, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, event, true, opt2 || !eventType, "A.TRIGGERING_EVENT", "A.TRIGGERING_EVENT");
		CatalogFilter.symbol(sql, params, status, true, opt3 && statusType, "A.STATUS", "A.STATUS");
		CatalogFilter.symbol(sql, params, objectOwner, true, opt4 && objectOwnerType, "A.TABLE_OWNER", "A.TABLE_OWNER");
		CatalogFilter.symbol(sql, params, objectName, true, opt5 && objectNameType, "A.TABLE_NAME", "A.TABLE_NAME");
		CatalogFilter.symbol(sql, params, trigger, triggerType, opt6, "O.NAME", "O.ID");
		CatalogFilter.symbol(sql, params, tag, true, tagOpt || !tagType, "A.DESCRIPTION", "A.DESCRIPTION");
		// The kind clauses carry literal patterns and add no parameters, so the params list the
		// filters built stays in step with the text.
		List<String> kinds = new ArrayList<>();
		if ((type & Trigger.TRIG_TYPE_DATABASE) != 0) {
			kinds.add("A.BASE_OBJECT_TYPE like 'DATABASE%'");
		}
		if ((type & Trigger.TRIG_TYPE_SCHEMA) != 0) {
			kinds.add("A.BASE_OBJECT_TYPE like 'SCHEMA%'");
		}
		if ((type & Trigger.TRIG_TYPE_TABLE) != 0) {
			kinds.add("A.BASE_OBJECT_TYPE like 'TABLE%'");
		}
		if ((type & Trigger.TRIG_TYPE_VIEW) != 0) {
			kinds.add("A.BASE_OBJECT_TYPE like 'VIEW%'");
		}
		// With the database and view bits set this appends and (A.BASE_OBJECT_TYPE like
		// 'DATABASE%' or A.BASE_OBJECT_TYPE like 'VIEW%'); a mask with none of the four bits adds
		// no clause and so lists every kind.
		if (!kinds.isEmpty()) {
			sql.append(" and (").append(String.join(" or ", kinds)).append(")");
		}
		return sql.toString();
	}

	@Override
	public List<Trigger> getTriggers(String _ownderName, boolean _ownderType, boolean _opt, String _tableName,
			boolean _tableType, boolean _opt2, String _triggerName, boolean _triggerType, boolean _opt3,
			String _triggerType2, boolean _triggerType2Type, boolean _opt4, String _enable, boolean _enableType,
			boolean _opt5, String _for, boolean _forType, boolean _opt6, long start, long limit, int type,
			OrderByObject orderByObj) {
		// Delegates with a null tag and both tag flags false, keeping every other argument in
		// place.
		return getTriggers(_ownderName, _ownderType, _opt, _tableName, _tableType, _opt2, _triggerName, _triggerType,
				_opt3, _triggerType2, _triggerType2Type, _opt4, _enable, _enableType, _opt5, _for, _forType, _opt6, null,
				false, false, start, limit, type, orderByObj);
	}

	@Override
	public List<Trigger> getTriggers(String _ownderName, boolean _ownderType, boolean _opt, String _tableName,
			boolean _tableType, boolean _opt2, String _triggerName, boolean _triggerType, boolean _opt3,
			String _triggerType2, boolean _triggerType2Type, boolean _opt4, String _enable, boolean _enableType,
			boolean _opt5, String _for, boolean _forType, boolean _opt6, String tag, boolean tagType, boolean tagOpt,
			long start, long limit, int type, OrderByObject orderByObj) {
		List<Object> params = new ArrayList<>();
		// Arguments reach buildListSql by position, so _tableName feeds its event filter,
		// _triggerName the status filter, _triggerType2 the object schema filter, _enable the
		// object name filter and _for the trigger filter.
		StringBuilder sql = new StringBuilder(buildListSql(params, _ownderName, _ownderType, _opt, _tableName, _tableType,
				_opt2, _triggerName, _triggerType, _opt3, _triggerType2, _triggerType2Type, _opt4, _enable, _enableType,
				_opt5, _for, _forType, _opt6, tag, tagType, tagOpt, type));
		// The order clause is appended before the text goes to CatalogFilter.page, which receives
		// the complete ordered query with start and limit.
		CatalogFilter.order(sql, orderByObj, ORDER_COLUMNS, "O.NAME");
		return select(CatalogFilter.page(sql.toString(), start, limit), params, triggerProcessor(null));
	}

	@Override
	public int getTriggersCount(String _ownderName, boolean _ownderType, boolean _opt, String _tableName,
			boolean _tableType, boolean _opt2, String _triggerName, boolean _triggerType, boolean _opt3,
			String _triggerType2, boolean _triggerType2Type, boolean _opt4, String _enable, boolean _enableType,
			boolean _opt5, String _for, boolean _forType, boolean _opt6, int type) {
		List<Object> params = new ArrayList<>();
		// Built from the same filters as the list but with a null tag, so the count never applies
		// a tag filter.
		String sql = buildListSql(params, _ownderName, _ownderType, _opt, _tableName, _tableType, _opt2, _triggerName,
				_triggerType, _opt3, _triggerType2, _triggerType2Type, _opt4, _enable, _enableType, _opt5, _for, _forType,
				_opt6, null, false, false, type);
		// Wrapping the filtered query as a derived table counts exactly the rows the list would
		// return before ordering and paging; an empty result gives 0.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public List<String> getTriggersByOwnerSchema(String ownerNameSchema) {
		List<Object> params = new ArrayList<>();
		params.add(ownerNameSchema);
		// Reads names from SYSOBJECTS alone, without the ALL_TRIGGERS join, in name order.
		return select("select O.NAME from SYSOBJECTS O join SYSOBJECTS S on O.SCHID = S.ID where O.SUBTYPE$ = 'TRIG'"
				+ " and S.TYPE$ = 'SCH' and S.NAME = ? order by O.NAME", params, new ResultSetProcessor<List<String>>() {
					@Override
					public List<String> process(ResultSet rs) throws SQLException {
						List<String> names = new ArrayList<>();
						while (rs.next()) {
							names.add(rs.getString(1));
						}
						return names;
					}
				});
	}

	/** Loads the definition of a listed trigger into it; false when it no longer exists. */
	@Override
	public boolean fillTrigger(final Trigger trigger) {
		List<Object> params = new ArrayList<>();
		// Long.valueOf throws NumberFormatException when the id is null or not a number, before
		// any query runs.
		params.add(Long.valueOf(trigger.getId()));
		boolean found = select(TRIGGER_SELECT + " and O.ID = ?", params, new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				if (!rs.next()) {
					return false;
				}
				// Only columns 6 to 15 are copied, so the trigger's id, name, date, schema and
				// validity stay as the caller set them.
				fill(trigger, rs);
				return true;
			}
		});
		if (found) {
			// The DDL is read only for a found trigger; the encryption flag is true when that text
			// contains WITH ENCRYPTION in any case.
			String ddl = getDDL(trigger);
			trigger.setDDL(ddl);
			trigger.setEncrypted(ddl.toUpperCase(Locale.ROOT).contains("WITH ENCRYPTION"));
		}
		return found;
	}

	@Override
	public void createTrigger(Trigger trigger) {
		// optionType 1 writes a plain CREATE, which is expected to fail if a trigger of that name
		// already exists.
		update(buildDDL(trigger, 1));
		// Looks the new trigger up by its schema name and trigger name across all kinds; the first
		// match supplies id and creation date, and no match leaves both unset.
		List<Trigger> created = getTriggers(trigger.getSchemaName(), true, false, null, false, false, null, false, false,
				null, false, false, null, false, false, trigger.getName(), true, false, 0, 0, Trigger.TRIG_TYPE_All, null);
		if (!created.isEmpty()) {
			trigger.setId(created.get(0).getId());
			trigger.setCreateDate(created.get(0).getCreateDate());
		}
	}

	@Override
	public void modifyTrigger(Trigger trigger) {
		// Any optionType other than 1 writes CREATE OR REPLACE.
		update(buildDDL(trigger, 2));
	}

	@Override
	public void dropTrigger(Trigger trigger) {
		// buildDropDDL ends with a semicolon, which strip removes before update runs the
		// statement.
		update(strip(buildDropDDL(trigger)));
	}

	private static String strip(String ddl) {
		// Trims first, then drops one trailing semicolon: "DROP TRIGGER x;  " becomes "DROP
		// TRIGGER x".
		String sql = ddl.trim();
		return sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
	}

	@Override
	public void renameTrigger(Trigger trigger, String newTriggerName) {
		update("ALTER TRIGGER " + trigger.getFullName() + " RENAME TO " + newTriggerName);
	}

	@Override
	public void enableTrigger(Trigger trigger) {
		update("ALTER TRIGGER " + trigger.getFullName() + " ENABLE");
	}

	@Override
	public void disableTrigger(Trigger trigger) {
		update("ALTER TRIGGER " + trigger.getFullName() + " DISABLE");
	}

	@Override
	public void enableAllTriggers(Table table) {
		// One statement switches every trigger defined on the table.
		update("ALTER TABLE " + table.getFullName() + " ENABLE ALL TRIGGERS");
	}

	@Override
	public void disableAllTriggers(Table table) {
		update("ALTER TABLE " + table.getFullName() + " DISABLE ALL TRIGGERS");
	}

	/** Switches the database's event triggers on and off through the ENABLE_DDL_TRIGGER parameter. */
	@Override
	public void enableAllEventTrigger() {
		// The last argument sets the parameter, 1 to enable and 0 to disable.
		update("call SP_SET_PARA_VALUE(1, 'ENABLE_DDL_TRIGGER', 1)");
	}

	@Override
	public void disableAllEventTrigger() {
		update("call SP_SET_PARA_VALUE(1, 'ENABLE_DDL_TRIGGER', 0)");
	}

	/**
	 * optionType 1 creates, any other value replaces. Table and view triggers name their events
	 * (UPDATE with its columns), row or statement level, aliases and condition; schema and
	 * database triggers name their DDL or system events, and a TIMER event carries its schedule.
	 */
	@Override
	public String buildDDL(Trigger trigger, int optionType) {
		StringBuilder sql = new StringBuilder(optionType == 1 ? "CREATE TRIGGER " : "CREATE OR REPLACE TRIGGER ");
		sql.append(trigger.getFullName());
		// The encryption option goes right after the name, before the line that holds the timing
		// and events.
		if (trigger.isEncrypted()) {
			sql.append(" WITH ENCRYPTION");
		}
		sql.append(StringUtil.LINE_SEPARATOR);
		int kind = trigger.getTrigType();
		if (kind == Trigger.TRIG_TYPE_TABLE || kind == Trigger.TRIG_TYPE_VIEW) {
			sql.append(execText(trigger.getExecType())).append(" ");
			// Events are written in the order INSERT, DELETE, UPDATE: insert and delete set with
			// EXEC_AFTER give AFTER INSERT OR DELETE. With no flag set, nothing stands between the
			// timing and ON.
			List<String> events = new ArrayList<>();
			if (trigger.isInsert()) {
				events.add("INSERT");
			}
			if (trigger.isDelete()) {
				events.add("DELETE");
			}
			if (trigger.isUpdate()) {
				StringBuilder update = new StringBuilder("UPDATE");
				List<String> columns = trigger.getColumnNames();
				if (columns != null && !columns.isEmpty()) {
					update.append(" OF ");
					for (int i = 0; i < columns.size(); i++) {
						// The UPDATE columns are quoted by CatalogFilter.quote and separated by
						// commas.
						update.append(i == 0 ? "" : ", ").append(CatalogFilter.quote(columns.get(i)));
					}
				}
				events.add(update.toString());
			}
			sql.append(String.join(" OR ", events));
			DatabaseObject object = trigger.getTriggerObject();
			// A null trigger object leaves ON followed by nothing.
			sql.append(" ON ").append(object == null ? "" : object.getFullName());
			if (trigger.getRsType() == Trigger.RS_TYPE_ROW) {
				String aliasOld = StringUtil.trimToEmpty(trigger.getAliasOld());
				String aliasNew = StringUtil.trimToEmpty(trigger.getAliasNew());
				// REFERENCING is written only when an alias differs from its default, ignoring
				// case; both aliases are then written, an empty one replaced by its default. Old
				// alias O with an empty new alias gives REFERENCING OLD ROW AS O NEW ROW AS the
				// default new alias.
				if ((StringUtil.isNotEmpty(aliasOld) && !Trigger.DEFAULT_ALIAS_OLD.equalsIgnoreCase(aliasOld))
						|| (StringUtil.isNotEmpty(aliasNew) && !Trigger.DEFAULT_ALIAS_NEW.equalsIgnoreCase(aliasNew))) {
					sql.append(StringUtil.LINE_SEPARATOR).append("REFERENCING OLD ROW AS ")
							.append(StringUtil.isEmpty(aliasOld) ? Trigger.DEFAULT_ALIAS_OLD : aliasOld).append(" NEW ROW AS ")
							.append(StringUtil.isEmpty(aliasNew) ? Trigger.DEFAULT_ALIAS_NEW : aliasNew);
				}
				sql.append(StringUtil.LINE_SEPARATOR).append("FOR EACH ROW");
			} else if (trigger.getRsType() == Trigger.RS_TYPE_STATMENT) {
				sql.append(StringUtil.LINE_SEPARATOR).append("FOR EACH STATEMENT");
			}
			if (StringUtil.isNotEmpty(trigger.getCondition())) {
				sql.append(StringUtil.LINE_SEPARATOR).append("WHEN (").append(trigger.getCondition()).append(")");
			}
		} else {
			// Events are joined exactly as stored; a null array writes no events at all.
			String[] events = trigger.getEvents() == null ? new String[0] : trigger.getEvents();
			boolean timer = Arrays.asList(events).contains("TIMER");
			// A TIMER event forces AFTER, whatever the exec type.
			sql.append(timer ? "AFTER" : execText(trigger.getExecType())).append(" ");
			sql.append(String.join(" OR ", events));
			if (kind == Trigger.TRIG_TYPE_SCHEMA) {
				DatabaseObject object = trigger.getTriggerObject();
				// Without a trigger object the clause is ON SCHEMA alone.
				sql.append(" ON ").append(object == null ? "SCHEMA" : "SCHEMA " + object.getFullName());
			} else {
				sql.append(" ON DATABASE");
			}
			// The schedule is written only when TIMER is among the events and a Timer is set.
			if (timer && trigger.getTimer() != null) {
				sql.append(StringUtil.LINE_SEPARATOR).append(buildTimerClause(trigger.getTimer()));
			}
			if (StringUtil.isNotEmpty(trigger.getCondition())) {
				sql.append(StringUtil.LINE_SEPARATOR).append("WHEN (").append(trigger.getCondition()).append(")");
			}
		}
		sql.append(StringUtil.LINE_SEPARATOR).append(trigger.getBody());
		return sql.toString();
	}

	/**
	 * Any exec type other than after or instead of, EXEC_BEFORE included, gives BEFORE.
	 */
	private static String execText(int execType) {
		switch (execType) {
		case Trigger.EXEC_AFTER:
			return "AFTER";
		case Trigger.EXEC_INSTEAD_OF:
			return "INSTEAD OF";
		default:
			return "BEFORE";
		}
	}

	/**
	 * The schedule of a timer event: once at a moment, or every n days, weeks or months, at a time
	 * of day or every few minutes within a span, during the given dates.
	 */
	static String buildTimerClause(Timer timer) {
		StringBuilder sql = new StringBuilder();
		// An interval of 0 or less is written as 1.
		int interval = Math.max(1, timer.getFreqenceInterval());
		switch (timer.getType()) {
		case Timer.TIMER_TYPE_EXEC_ONE:
			// Returns at once, so a one-time timer gets neither the time-of-day part nor the
			// during dates.
			return sql.append("FOR ONCE AT DATETIME ").append(CatalogFilter.literal(timer.getStartDataTime())).toString();
		case Timer.TIMER_TYPE_EXEC_DAILY:
			sql.append("FOR EACH ").append(interval).append(" DAY");
			break;
		case Timer.TIMER_TYPE_EXEC_WEEKLY:
			sql.append("FOR EACH ").append(interval).append(" WEEK ").append(weekDays(timer.getFreqenceSubInterval()));
			break;
		case Timer.TIMER_TYPE_EXEC_MONTHLY_ONE_DAY:
			// The sub-interval is written directly as the day of the month.
			sql.append("FOR EACH ").append(interval).append(" MONTH DAY ").append(timer.getFreqenceSubInterval());
			break;
		default:
			// Remaining types are the week-of-month ones: FIRST_WEEK gives 1 and FIRST_WEEK + 2
			// gives 3, while LAST_WEEK writes LAST. Any type not named above also lands here and
			// gets such a computed number.
			int week = timer.getType() - Timer.TIMER_TYPE_EXEC_MONTHLY_FIRST_WEEK + 1;
			sql.append("FOR EACH ").append(interval).append(" MONTH WEEK ")
					.append(timer.getType() == Timer.TIMER_TYPE_EXEC_MONTHLY_LAST_WEEK ? "LAST" : String.valueOf(week)).append(" ")
					.append(weekDays(timer.getFreqenceSubInterval()));
			break;
		}
		// A positive minute interval repeats the run between start and end time; otherwise it runs
		// once at the start time.
		if (timer.getFreqenceMinuteInterval() > 0) {
			sql.append(" EACH ").append(timer.getFreqenceMinuteInterval()).append(" MINUTE FROM TIME ")
					.append(CatalogFilter.literal(timer.getStartTime())).append(" TO TIME ")
					.append(CatalogFilter.literal(timer.getEndTime()));
		} else {
			sql.append(" AT TIME ").append(CatalogFilter.literal(timer.getStartTime()));
		}
		// The end date is written only after a start date, so an end date without a start date is
		// dropped.
		if (StringUtil.isNotEmpty(timer.getDuringStartDate())) {
			sql.append(" DURING START DATE ").append(CatalogFilter.literal(timer.getDuringStartDate()));
			if (timer.hasEndDate() && StringUtil.isNotEmpty(timer.getDuringEndDate())) {
				sql.append(" END DATE ").append(CatalogFilter.literal(timer.getDuringEndDate()));
			}
		}
		return sql.toString();
	}

	/** Weekday numbers (1 Sunday to 7 Saturday) of a bit mask, bit 0 for Sunday. */
	private static String weekDays(int mask) {
		// Mask 34 has bits 1 and 5 set and gives "2, 6"; mask 0 gives an empty string, and bits
		// from 7 upward are ignored.
		List<String> days = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			if ((mask & (1 << i)) != 0) {
				days.add(String.valueOf(i + 1));
			}
		}
		return String.join(", ", days);
	}

	@Override
	public String getDDL(Trigger trigger) {
		return getDDL(trigger.getSchemaName(), trigger.getName());
	}

	@Override
	public String getDDL(String schemaName, String triggerName) {
		List<Object> params = new ArrayList<>();
		// GET_DDL takes the object type, then the name, then the schema, hence the trigger name
		// before the schema name.
		params.add(triggerName);
		params.add(schemaName);
		return select("select DBMS_METADATA.GET_DDL('TRIGGER', ?, ?)", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// No row gives an empty string, and a null result also becomes empty through
				// trimToEmpty.
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		});
	}

	@Override
	public void compileTrigger(Trigger trigger, boolean isReuseSettings) {
		update(strip(buildCompileTriggerDDL(trigger, isReuseSettings)));
	}

	@Override
	public void compileTrigger(String schema, String name, boolean isReuseSettings) {
		update(strip(buildCompileTriggerDDL(schema, name, isReuseSettings)));
	}

	@Override
	public String buildCompileTriggerDDL(Trigger trigger, boolean isReuseSettings) {
		// The trailing semicolon is removed by strip when compileTrigger runs the text.
		return "ALTER TRIGGER " + trigger.getFullName() + " COMPILE" + (isReuseSettings ? " REUSE SETTINGS;" : ";");
	}

	@Override
	public String buildCompileTriggerDDL(String schema, String name, boolean isReuseSettings) {
		// Unlike the other overload, the names are quoted one by one here instead of going through
		// getFullName.
		return "ALTER TRIGGER " + CatalogFilter.quote(schema) + "." + CatalogFilter.quote(name) + " COMPILE"
				+ (isReuseSettings ? " REUSE SETTINGS;" : ";");
	}

	/** The schema of the object a trigger is defined on, or its own schema for a database trigger. */
	@Override
	public String getSchemaOFTrigger(Trigger trigger) {
		List<Object> params = new ArrayList<>();
		params.add(trigger.getName());
		params.add(trigger.getSchemaName());
		// When no row matches, the result is an empty string.
		return select("select nvl(TABLE_OWNER, OWNER) from ALL_TRIGGERS where TRIGGER_NAME = ? and OWNER = ?", params,
				new ResultSetProcessor<String>() {
					@Override
					public String process(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getString(1) : "";
					}
				});
	}

	@Override
	public String buildDropDDL(Trigger trigger) {
		// The semicolon is removed by strip when dropTrigger runs this text.
		return "DROP TRIGGER " + trigger.getFullName() + ";";
	}
}
