/*
 * Loads ERD entities by object id and fills a diagram table with its SQL columns, marking those
 * that belong to a foreign key.
 */
package com.norrolix.manager.erd.service;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IERDDao;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.erd.ERDDatabaseEntity;

import java.util.List;
import java.util.Set;

public class EntityService {
	private static final IERDDao ERD_DAO = DaoFactory.getDao(IERDDao.class);

	public static ERDDatabaseEntity getErdEntityById(String objectId) {
		SessionGuard.checkSession();
		return ERD_DAO.getErdEntityById(objectId);
	}

	/**
	 * Nodes whose type has no columns are left untouched. Otherwise the fake node's object must be
	 * a model Table; its columns for the given user type are added, and then every column whose
	 * name is in the table's foreign key name set is flagged.
	 */
	public static void addColumnsToTable(Table erdTable, Integer userType) {
		SessionGuard.checkSession();
		if (!erdTable.getNodeType().hasColumns()) {
			return;
		}
		Object nodeObject = erdTable.getFakeNode().getNodeObject();
		com.norrolix.manager.model.Table table = (com.norrolix.manager.model.Table) nodeObject;
		List<Column> columnList = ERD_DAO.getColumns(table, userType);
		assert columnList != null;
		erdTable.addSqlColumns(columnList);

		// do not forget the foreign key
		Set<String> fkColNames = DependencyService
				.getForeignKeyColumnNamesByTableId(table.getId());
		// Matching is by exact column name, so a column named ORDER_ID is flagged only when
		// ORDER_ID itself is in the set.
		erdTable.getColumns().forEach(column -> {
			if (fkColNames.contains(column.getName())) {
				column.setForeignKey(true);
			}
		});
		
	}

}
