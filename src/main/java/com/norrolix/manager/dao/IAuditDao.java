/*
 * Declares audit access: reading conditions, applying object and statement audit settings, paging
 * audit records, looking up type and operation names, and managing audit rules and SQL sequences.
 * Settings are described by maps from a String key to AuditCondition arrays for when and when-not
 * conditions, plus separate arrays for by-session and by-access options. Most actions have a build
 * method that returns the statements instead.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.AuditCondition;
import com.norrolix.manager.model.AuditRecord;
import com.norrolix.manager.model.AuditRecordQueryCondition;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.User;

import java.util.HashMap;
import java.util.List;

public interface IAuditDao {
	
	/**
	 * The overloads differ by a general-object type argument placed between the object and the
	 * general object.
	 */
	public List<AuditCondition> getAuditConditions(String object,String generalObject,int type);
	public List<AuditCondition> getAuditConditions(String object, String generalObjectType,String generalObject,int type);
	
	/**
	 * objAuditSetting identifies its target by type, schema and object, while stmtAuditSetting
	 * targets a User. Both take the same four condition arguments, in the same order as their
	 * builders.
	 */
	public void objAuditSetting(String type,String schema,String object,
			HashMap<String,AuditCondition[]> newWhenCondition,HashMap<String,AuditCondition[]> newWhenNotCondition,
			AuditCondition[] newBySession,AuditCondition[] newByAccess);
	
	public void stmtAuditSetting(
			User user,
			HashMap<String,AuditCondition[]> newWhenCondition,HashMap<String,AuditCondition[]> newWhenNotCondition,
			AuditCondition[] newBySession,AuditCondition[] newByAccess);
	
	public List<String> buildStmtAuditSetting(
			User user,
			HashMap<String,AuditCondition[]> newWhenCondition,HashMap<String,AuditCondition[]> newWhenNotCondition,
			AuditCondition[] newBySession,AuditCondition[] newByAccess);
	
	public List<String> buildObjAuditSettingDDL(String type,String schema,String object,
			HashMap<String,AuditCondition[]> newWhenCondition,HashMap<String,AuditCondition[]> newWhenNotCondition,
			AuditCondition[] newBySession,AuditCondition[] newByAccess);
	
	/**
	 * Records are filtered by schema, object name and a query condition. The list and its builder
	 * take an int count before a long skip.
	 */
	public long getAuditRecordsCount(String schema, String objectName,
			AuditRecordQueryCondition auditRecordQueryCondition);
	public List<AuditRecord> getAuditRecords(String schema, String objectName,int count, long skip,
			AuditRecordQueryCondition auditRecordQueryCondition);
	
	/**
	 * 构建获取审计记录的语句
	 */
	public String buildGetAuditRecordsDDL(String schema, String objectName,int count, long skip,
			AuditRecordQueryCondition auditRecordQueryCondition);
	
	/**
	 * The map methods take an int range and return integer codes mapped to names.
	 * getStmtAuditOperationSubType takes the same kind of range but returns a single boxed
	 * Integer.
	 */
	public HashMap<Integer,String> getAuditTypeMap(int typeStart, int typeEnd);
	public HashMap<Integer,String> getAuditOperationMap(int start,int end);
	public Integer getStmtAuditOperationSubType(int start,int end);
	
	/***********************
	 * 审计规则*********
	 */
	public List<AuditRule> getAuditRules();
	/**
	 * Rules have an unfiltered list and a paged, ordered list filtered by name.
	 */
	public List<AuditRule> getAuditRules(String name, boolean enableUserView, boolean isAdministratorRole, long start, long count, OrderByObject orderBy);

	/**
	 * Rule create and modify take the condition, schema, object and field as separate strings
	 * alongside the rule. Modify takes the current rule before the modified one.
	 */
	public void createAuditRule(AuditRule auditRule,String condition,String schema,String object,String field);
	public String buildAuditRuleCreateDDL(AuditRule auditRule,String condition,String schema,String object,String field);
	public void modifyAuditRule(AuditRule auditRule,AuditRule modifyAuditRule,String condition,String schema,String object,String field);
	public String buildAuditRuleModifyDDL(AuditRule auditRule,AuditRule modifyAuditRule,String condition,String schema,String object,String field);
	public void dropAuditRule(AuditRule auditRule);
	public String buildAuditRuleDropDDL(AuditRule auditRule);
	
	/**
	 * getNameByID has a one-argument form and a form that also takes the schema name.
	 */
	public String getNameByID(String objectName);
	public String getNameByID(String schemaName,String objectName);
	
	public int getMagicNum();
	public int getUnicodeFlag();
	
	public List<AuditSqlSequence> getAuditSqlSequences();
	/**
	 * The sequence builder has overloads with and without the SQL statement text, while
	 * createAuditSqlSequence requires that text.
	 */
	public List<String> buildAuditSqlSequenceCreateDDL(AuditSqlSequence auditSqlSequence);
	public List<String> buildAuditSqlSequenceCreateDDL(AuditSqlSequence auditSqlSequence,String sqlStmts);
	public void createAuditSqlSequence(AuditSqlSequence auditSqlSequence,String sqlStmts);
	public void dropAuditSqlSequence(AuditSqlSequence auditSqlSequence);
	public String buildAuditSqlSequenceDropDDL(AuditSqlSequence auditSqlSequence);
}
