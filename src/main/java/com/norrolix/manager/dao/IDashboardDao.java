/*
 * Declares dashboard queries for statistics, info, sessions, single-session detail and
 * configuration, plus calls to close a session, cancel its operation and set a configuration
 * value. Every method is marked NO_TRANSACTION, including those that change state.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.dashboard.Conf;
import com.norrolix.manager.model.dashboard.Info;
import com.norrolix.manager.model.dashboard.Sess;
import com.norrolix.manager.model.dashboard.SessInfo;
import com.norrolix.manager.model.dashboard.Stat;

import java.util.List;

public interface IDashboardDao {
	
	@TransactionType(value="NO_TRANSACTION") 
	public Stat getStat();
	
	@TransactionType(value="NO_TRANSACTION") 
	public List<Info> getInfos();
	
	@TransactionType(value="NO_TRANSACTION") 
	public List<Sess> getSesss();
	
	@TransactionType(value="NO_TRANSACTION") 
	public SessInfo getSessInfo(long sessionId);
	
	@TransactionType(value="NO_TRANSACTION") 
	public List<Conf> getConfs();
	
	@TransactionType(value="NO_TRANSACTION") 
	public void closeSess(long sessionId);
	
	/**
	 * Sessions are addressed by a long session id here, as in getSessInfo and closeSess.
	 */
	@TransactionType(value="NO_TRANSACTION") 
	public void cancleSessOperation(long sessionId);
	
	@TransactionType(value="NO_TRANSACTION") 
	public String setConf(String category,String valueText);
}
