/*
 * Returns the key column names that link a foreign key source table to its target table, after
 * SessionGuard.checkSession binds the active diagram's session; the DAO answer is returned as is.
 */
package com.norrolix.manager.erd.service;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IERDDao;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.model.erd.KeyColumnNames;

public class RelationshipService {
	private static final IERDDao ERD_DAO = DaoFactory.getDao(IERDDao.class);

	public static KeyColumnNames getKeyColumnNamesBetweenTable(String fkSrcTableId, String fkTargetTableId) {
		SessionGuard.checkSession();
		return ERD_DAO.getKeyColumnNamesBetweenTable(fkSrcTableId, fkTargetTableId);
	}

}
