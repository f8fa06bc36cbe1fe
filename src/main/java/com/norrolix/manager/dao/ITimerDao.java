/*
 * Declares timer data access: listing all timers or a filtered page with a matching long count,
 * creating, dropping, opening and closing a timer, building its create and drop DDL, and reading
 * the database date. getTimers() and buildDDL carry a NO_TRANSACTION marker.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.Timer;

import java.util.Date;
import java.util.List;

public interface ITimerDao {

	@TransactionType("NO_TRANSACTION")
	public List<Timer> getTimers();

	public List<Timer> getTimers(String searchName, boolean allowEqual, boolean exactMatch, long offset, long limit);

	public long getTimerCount(String searchName, boolean allowEqual, boolean exactMatch);

	public void createTimer(Timer timer);

	public void dropTimer(Timer timer);

	public void openTimer(Timer timer);

	public void closeTimer(Timer timer);

	@TransactionType("NO_TRANSACTION")
	public String buildDDL(Timer timer);

	public String buildDropDDL(Timer timer);

	public Date getDatabaseDate();
}
