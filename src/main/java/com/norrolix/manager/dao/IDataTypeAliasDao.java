/*
 * Declares data type alias listing, create, drop and a DDL builder. Listing and the builder are
 * marked NO_TRANSACTION, while create and drop are not.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.DataTypeAlias;

import java.util.List;

public interface IDataTypeAliasDao {
	
	@TransactionType(value="NO_TRANSACTION") 
	public List<DataTypeAlias> getDataTypeAliases();
	
	public void createDataTypeAlias(DataTypeAlias dataTypeAlias);
	
	public void dropDataTypeAlias(DataTypeAlias dataTypeAlias);
	
	@TransactionType(value="NO_TRANSACTION") 
	public String buildDDL(DataTypeAlias dataTypeAlias);
}
