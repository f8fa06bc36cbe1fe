/*
 * Static query front for dependency data. Each method first calls SessionGuard.checkSession to
 * bind the session for the active diagram, then passes the id straight to the shared ERD DAO and
 * returns its result unchanged. The queries cover neighbors, objects and tables in either
 * dependency direction, and one table's foreign key column names.
 */
package com.norrolix.manager.erd.service;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IERDDao;
import com.norrolix.manager.erd.utils.SessionGuard;

import java.util.List;
import java.util.Set;

public class DependencyService {
	/**
	 * Fetched once at class load and shared by every method.
	 */
	private static final IERDDao ERD_DAO = DaoFactory.getDao(IERDDao.class);
	
	public static List<String> getNeighborIds(String myId) {
		SessionGuard.checkSession();
		return ERD_DAO.getNeighborIds(myId);
	}

	public static List<String> getObjectIdsDependingOnMe(String myId) {
		SessionGuard.checkSession();
		return ERD_DAO.getObjectIdsDependingOnMe(myId);
	}
	
	public static List<String> getObjectIdsMeDependOn(String myId) {
		SessionGuard.checkSession();
		return ERD_DAO.getObjectIdsMeDependOn(myId);
	}
	
	public static List<String> getTableIdsDependingOnMe(String myId) {
		SessionGuard.checkSession();
		return ERD_DAO.getTableIdsDependingOnMe(myId);
	}
	
	public static List<String> getTableIdsMeDependOn(String myId) {
		SessionGuard.checkSession();
		return ERD_DAO.getTableIdsMeDependOn(myId);
	}
	
	public static Set<String> getForeignKeyColumnNamesByTableId(String tableId) {
		SessionGuard.checkSession();
		return ERD_DAO.getForeignKeyColumnNamesByTableId(tableId);
	}

}
