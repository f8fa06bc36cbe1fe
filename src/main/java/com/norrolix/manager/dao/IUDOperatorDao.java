/*
 * Contract for user-defined operators and their overrides: listing operators by schema or by
 * filter, counting them, listing a schema's functions, and creating, dropping and reading DDL for
 * operators and single overrides. Dropping a whole operator builds a List of statements, while
 * dropping one override builds a single String.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DependObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;

import java.util.List;

public interface IUDOperatorDao {

	public List<UDOperator> getUDOperatorList(Schema schema, int param);

	/**
	 * Owner and name filters each take a value with a not-equal and a like flag.
	 * getUDOperatorCount repeats them and param but drops paging and ordering.
	 */
	public List<UDOperator> getUDOperatorList(String object_owner, boolean isNotEqOwner, boolean isLikeOwner,
											  String object_name, boolean isNotEqName, boolean isLikeName,
											  long start, long limit, int param, OrderByObject orderByObj);

	public int getUDOperatorCount(String object_owner, boolean isNotEqOwner, boolean isLikeOwner,
								  String object_name, boolean isNotEqName, boolean isLikeName, int param);

	public List<String> getSchemaFunctionList(String schema);

	public void createUDOperator(UDOperator object);

	public String buildDDL(UDOperator function);

	public void dropUDOperator(UDOperator function);

	public List<String> buildDropDDL(UDOperator function);

	public void dropUDOperatorOverride(UDOperatorOverride function);

	public String buildDropOverrideDDL(UDOperatorOverride function);

	public String getDDL(UDOperator function);

	public String getUDOperatorOverrideDDL(UDOperatorOverride function);

	@Deprecated
	public List<DependObject> getDependToObjectList(UDOperator function);

	public UDOperatorOverride resetUDOperatorOverrideArgType(
			UDOperatorOverride UDOperatorOverride);
}
