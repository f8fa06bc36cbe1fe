/*
 * Manages data type aliases with the same row mapping and number conversion as AliasDao. Listing
 * reads DBA_DATATYPE_ALIASES ordered by alias name. Creating and dropping call SP_CREATE_ALIAS and
 * SP_DROP_ALIAS with bound parameters, and buildDDL renders the same create call as script text.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.IDataTypeAliasDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.DataTypeAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * The data type aliases as DataTypeAlias objects; the same store as {@link AliasDao}.
 */
@Service
public class DataTypeAliasDao extends ToolJdbcDao implements IDataTypeAliasDao {

	@Override
	public List<DataTypeAlias> getDataTypeAliases() {
		List<DataTypeAlias> list = new ArrayList<>();
		for (Alias alias : select("select ALIAS_ID, ALIAS_NAME, BASE_TYPE, LEN, SCALE from DBA_DATATYPE_ALIASES order by ALIAS_NAME",
				new ArrayList<Object>(), AliasDao.processor(true))) {
			list.add((DataTypeAlias) alias);
		}
		return list;
	}

	@Override
	public void createDataTypeAlias(DataTypeAlias dataTypeAlias) {
		List<Object> params = new ArrayList<>();
		params.add(dataTypeAlias.getName());
		params.add(dataTypeAlias.getBaseDataType());
		// Size and scale go through AliasDao.number both here and in buildDDL, so the executed
		// call and the script text agree.
		params.add(AliasDao.number(dataTypeAlias.getSize()));
		params.add(AliasDao.number(dataTypeAlias.getScale()));
		update("call SP_CREATE_ALIAS(?, ?, ?, ?)", params);
	}

	@Override
	public void dropDataTypeAlias(DataTypeAlias dataTypeAlias) {
		List<Object> params = new ArrayList<>();
		params.add(dataTypeAlias.getName());
		update("call SP_DROP_ALIAS(?)", params);
	}

	@Override
	public String buildDDL(DataTypeAlias dataTypeAlias) {
		// Script text carries no parameters, so the name and base type become single-quoted
		// literals with inner quotes doubled.
		return new StringBuilder("call SP_CREATE_ALIAS(").append(CatalogFilter.literal(dataTypeAlias.getName())).append(", ")
				.append(CatalogFilter.literal(dataTypeAlias.getBaseDataType())).append(", ")
				.append(AliasDao.number(dataTypeAlias.getSize())).append(", ")
				.append(AliasDao.number(dataTypeAlias.getScale())).append(");").toString();
	}
}
