/*
 * Declares data access for sequences. It lists them by schema, or by keyword with schema scope
 * flags in row windows, and counts them. It also reads the current value and DDL, and creates,
 * modifies or drops sequences, each change with a DDL builder.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;

import java.util.List;

public interface ISequenceDao {	
	@TransactionType("NO_TRANSACTION")
	public List<Sequence> getSequences(Schema schema);

	/**
	 * schemaName, showAllSchemas and showOnlyMySchemas set the schema scope, and getSequencesCount
	 * takes these same filters.
	 */
	public List<Sequence> getSequences(String keyword, boolean isFullMatch, boolean isPartMatch, String schemaName, boolean showAllSchemas, boolean showOnlyMySchemas, long startRow, long endRow,
			OrderByObject orderByObject);

	public int getSequencesCount(String keyword, boolean isFullMatch, boolean isPartMatch, String schemaName, boolean showAllSchemas, boolean showOnlyMySchemas);

	public Sequence createSequence(Sequence sequence);

	public void dropSequence(Sequence sequence);

	@TransactionType("NO_TRANSACTION")
	public long getCurrentValue(Sequence sequence);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(Sequence sequence);

	public String getDDL(Sequence sequence);

	/**
	 * Both modifySequence and buildModifyDDL take the new sequence first and the old one second.
	 */
	public Sequence modifySequence(Sequence sequence, Sequence oldSequence);

	public String buildModifyDDL(Sequence newSequence, Sequence oldSequence);

	public String buildDropDDL(Sequence sequence);
}
