/*
 * Contract for user-defined types: listing them by schema or filter, and creating, modifying,
 * dropping and compiling them, with each change paired with a build method that returns its
 * statements. Creation and modification take the attribute definitions as separate String arrays
 * next to the Type objects.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Type;

import java.util.List;

public interface ITypeDao {
	
	public List<Type> getTypes(Schema schema,String xtype_str,boolean isHidden);
	
	public List<String> getTypeNames(String owner);
	
	/**
	 * Owner and name each take a value plus a not-equal flag and a like flag. getTypesCount takes
	 * the same six filter arguments without the paging window or ordering.
	 */
	public List<Type> getTypes(String object_owner,boolean isNotEqOwner,boolean isLikeOwner, String object_name,boolean isNotEqName, boolean isLikeName,long start, long limit,
							   OrderByObject orderByObj);
	
	public int getTypesCount(String object_owner,boolean isNotEqOwner,boolean isLikeOwner, String object_name,boolean isNotEqName, boolean isLikeName);
	
	public List<String> getAllTypeNames();
	
	public void createType(Type type,String[] Types);
	
	public List<String> buildTypeCreateDDL(Type type,String[] Types);
	
	public void modifyType(Type oldType,String[] oldAttributes,Type newType,String[] newAttributes);
	
	public List<String> buildTypeModifyDDL(Type oldType,String[] oldAttributes,Type newType,String[] newAttributes);
	
	public void dropType(Type type,boolean isForce);
	
	public String buildDropDDL(Type type,boolean isForce);
	
	public String[] getTypeDefinition(Type type);
	
	public String[] getTypeText(Type type);
	
	public void compileType(Type type,boolean isReuseSettings);
	
	/**
	 * Name comes before schema here, the reverse of the string overload of compileTrigger.
	 */
	public void compileType(String name, String schema, boolean isReuseSettings);
	
	public String buildCompileTypeDDL(Type type,boolean isReuseSettings);
	
	public String buildCompileTypeDDL(String name, String schema, boolean isReuseSettings);
	
	public List<String> getTypeNames(String owner, boolean isWithNull);
	
	public String getDebugCallSql(Type type);
	
}
