/*
 * Declares data access for synonyms. It lists them by schema and database version, or by a
 * filtered and paged search, counts them and lists a schema's objects. It also creates, replaces
 * or drops synonyms, with matching DDL builders.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;

import java.util.List;

public interface ISynonymDao {
	@TransactionType("NO_TRANSACTION")
	public List<Synonym> getSynonyms(Schema schema, int dbversion);

	/**
	 * isTableSynonyms, isViewSynonyms, type and dbVersion filter the search; getSynonymsCount
	 * takes the same filters without the window and ordering.
	 */
	public List<Synonym> getSynonyms(String keyword, boolean isFullMatch, boolean isPartMatch, String curSchemaName, boolean isTableSynonyms, boolean isViewSynonyms,
			long startRow, long endRow, int type, int dbVersion, OrderByObject orderByObject);

	public int getSynonymsCount(String keyword, boolean isFullMatch, boolean isPartMatch, String curSchemaName, boolean isTableSynonyms, boolean isViewSynonyms, int type, int dbversion);

	public List<String> getSchemaObjects(String curSchemaName);

	/**
	 * buildDDL takes the same isReplace flag as this method, so both should be given the same
	 * value for one change.
	 */
	public void createOrReplaceSynonym(Synonym synonym, boolean isReplace);

	public void dropSynonym(Synonym synonym);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(Synonym synonym, boolean isReplace);

	public String getDDL(Synonym synonym);

	public String buildDropDDL(Synonym synonym);
}
