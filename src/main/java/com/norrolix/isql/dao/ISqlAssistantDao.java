/*
 * Declares the lookups a SQL editing assistant uses to fetch database object names, schema
 * objects, synonym targets, package members and column names, either as proposal entries or as
 * string arrays. Every method is marked to run without a transaction, so each call is a read-only
 * lookup in the caller's hands.
 */
package com.norrolix.isql.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.isql.editor.assistant.QueryParams;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

public abstract interface ISqlAssistantDao
{
  @TransactionType("NO_TRANSACTION")
  public abstract List<ProposalInfo> getDBObjectNames(DBObjectType type, QueryParams queryParams);
  
  @TransactionType("NO_TRANSACTION")
  public abstract List<ProposalInfo> getSchemaObjectNames(String schemaName, DBObjectType type, QueryParams queryParams);
  
  /**
   * Takes the text of a subquery instead of a schema and table, unlike getColumnNames below, so
   * column names can be proposed for derived tables.
   */
  @TransactionType("NO_TRANSACTION")
  public abstract List<String[]> getColumnNamesFromSuquery(String subQuery);
  
  @TransactionType("NO_TRANSACTION")
  public abstract List<String[]> getColumnNames(String schemaName, String tableName);
  
  @TransactionType("NO_TRANSACTION")
  public abstract List<ProposalInfo> getSynonymSchemaObjects(String synonymName, QueryParams queryParams);
  
  @TransactionType("NO_TRANSACTION")
  public abstract List<ProposalInfo> getPackageObjects(DBObjectType type, String schemaName, String packageName);
  
  @TransactionType("NO_TRANSACTION")
  public abstract List<String[]> getSynonymNames(DBObjectType type, QueryParams queryParams);
  
  /**
   * Overload of the previous lookup that narrows the synonym search to the given schema.
   */
  @TransactionType("NO_TRANSACTION")
  public abstract List<String[]> getSynonymNames(String schemaName, DBObjectType type, QueryParams queryParams);
  
  @TransactionType("NO_TRANSACTION")
  public abstract long[] getSysObjectsStatus();
}
