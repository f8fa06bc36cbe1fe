/*
 * Contract for reading and changing triggers: listing them at database, schema, table and view
 * level or by filter, loading details into a Trigger, and creating, modifying, dropping, renaming,
 * enabling, disabling and compiling them. Most operations that produce a statement come in pairs,
 * one that makes the change and a build or get method that returns the DDL text. The schema-level
 * getters, the owner-and-name getter, fillTrigger and buildDDL carry the TransactionType value
 * NO_TRANSACTION, while getViewTriggers and the filtered getters carry none.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;

import java.util.List;

public interface ITriggerDao {


	@TransactionType("NO_TRANSACTION")
	public List<Trigger> getDatabaseTriggers(Schema schema);

	@TransactionType("NO_TRANSACTION")
	public List<Trigger> getSchemaTriggers(Schema schema);

	@TransactionType("NO_TRANSACTION")
	public List<Trigger> getTableTriggers(Schema schema);

	public List<Trigger> getViewTriggers(Schema schema);

	@TransactionType("NO_TRANSACTION")
	public List<Trigger> getTriggers(String object_owner, String object_name);

	/**
	 * Each filtered field is a triple of a value, a flag and a second flag. The triples come in a
	 * fixed order: owner, table, trigger name, trigger type, enable state and the for clause, and
	 * start, limit, type and ordering close the list.
	 */
	public List<Trigger> getTriggers(String _ownderName, boolean _ownderType, boolean _opt,
									 String _tableName, boolean _tableType, boolean _opt2,
									 String _triggerName, boolean _triggerType, boolean _opt3,
									 String _triggerType2, boolean _triggerType2Type, boolean _opt4,
									 String _enable, boolean _enableType, boolean _opt5,
									 String _for, boolean _forType, boolean _opt6,
									 long start, long limit, int type,
									 OrderByObject orderByObj);

	/**
	 * Same as the overload above with a tag triple inserted before start, so the two overloads
	 * differ by three positional arguments that are easy to misplace.
	 */
	public List<Trigger> getTriggers(String _ownderName, boolean _ownderType, boolean _opt,
									 String _tableName, boolean _tableType, boolean _opt2,
									 String _triggerName, boolean _triggerType, boolean _opt3,
									 String _triggerType2, boolean _triggerType2Type, boolean _opt4,
									 String _enable, boolean _enableType, boolean _opt5,
									 String _for, boolean _forType, boolean _opt6,
									 String tag, boolean tagType, boolean tagOpt,
									 long start, long limit, int type,
									 OrderByObject orderByObj);

	/**
	 * Takes the six triples and the type of the first getTriggers overload, without the tag
	 * triple, paging or ordering.
	 */
	public int getTriggersCount(String _ownderName, boolean _ownderType, boolean _opt,
								String _tableName, boolean _tableType, boolean _opt2,
								String _triggerName, boolean _triggerType, boolean _opt3,
								String _triggerType2, boolean _triggerType2Type, boolean _opt4,
								String _enable, boolean _enableType, boolean _opt5,
								String _for, boolean _forType, boolean _opt6,
								int type);

	public List<String> getTriggersByOwnerSchema(String ownerNameSchema);

	/**
	 * Takes the Trigger to fill and reports a boolean result instead of returning a new object.
	 */
	@TransactionType("NO_TRANSACTION")
	public boolean fillTrigger(Trigger trigger);

	public void createTrigger(Trigger trigger);

	public void modifyTrigger(Trigger trigger);

	public void dropTrigger(Trigger trigger);

	public void renameTrigger(Trigger trigger, String newTriggerName);

	public void enableTrigger(Trigger trigger);

	public void disableTrigger(Trigger trigger);

	public void enableAllTriggers(Table table);

	public void disableAllTriggers(Table table);

	public void enableAllEventTrigger();

	public void disableAllEventTrigger();

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(Trigger trigger, int optionType);

	public String getDDL(Trigger trigger);


	public String getDDL(String schemaName, String triggerName);

	public void compileTrigger(Trigger trigger, boolean isReuseSettings);

	/**
	 * Takes schema before name, the reverse of the name-then-schema order of the string overloads
	 * of compileType and compileView.
	 */
	public void compileTrigger(String schema, String name, boolean isReuseSettings);

    public String buildCompileTriggerDDL(Trigger trigger, boolean isReuseSettings);

    public String buildCompileTriggerDDL(String schema, String name, boolean isReuseSettings);

    public String getSchemaOFTrigger(Trigger trigger);
    
	public String buildDropDDL(Trigger trigger);

}
