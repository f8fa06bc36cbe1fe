/*
 * Declares data access for schemas: full or filtered and paged listing, counting, name and id
 * lookup, and creating, modifying or dropping a schema with DDL builders.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;

import java.util.List;

public interface ISchemaDao {
	public List<Schema> getSchemas(String keyword,boolean isFullMatch,boolean isPartMatch,long startRow,long endRow,OrderByObject orderByObject);
	public int getSchemasCount(String keyword,boolean isFullMatch,boolean isPartMatch);
	/**
	 * get the list object schema.
	 */
	@TransactionType("NO_TRANSACTION")
	public List<Schema> getSchemas();
	
	@TransactionType("NO_TRANSACTION")
	public List<String> getSchemaNames();
	public void createSchema(Schema schema);
	
	/**
	 * Takes only the new schema, unlike the profile and sequence modify methods, which also pass
	 * the old object.
	 */
	public void modifySchema(Schema newSchema);
	public void dropSchema(Schema schema,boolean ifCascade);
	
	/**
	 * The ifCreate flag selects the create case of this builder; drop DDL has its own builder.
	 */
	@TransactionType("NO_TRANSACTION")
	public String buildDDL(Schema schema,boolean ifCreate);
	public String getSchemaId(String name);
	public String buildDropDDL(Schema schema,boolean ifCascade);
}
