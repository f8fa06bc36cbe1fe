/*
 * Lists, creates, drops, opens and closes timers through the V$DM_TIMER_INI view and the
 * SP_*_TIMER procedures, and reads the server date. Reads go through getTimers, which builds an
 * optionally paged and filtered query. If that query fails, getTimers rebuilds it with
 * FREQ_INTERVAL in place of FREQ_MONTH_WEEK_INTERVAL. createTimer runs the text from buildDDL and
 * then refreshes its argument from the view. openTimer and closeTimer set the local enable flag
 * once the procedure call returns.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Timer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Service
public class TimerDao extends ToolJdbcDao implements ITimerDao {

	@Override
	public List<Timer> getTimers() {
		// No filter and no paging, so every timer row is returned.
		return this.getTimers(null, false, false, 0L, 0L);
	}

	@Override
	public List<Timer> getTimers(String symbol, boolean name, boolean like, long pageSize, long pageNum) {
		ResultSetProcessor<List<Timer>> rsProcessor = new ResultSetProcessor<List<Timer>>() {

			@Override
			public List<Timer> process(ResultSet rs) throws SQLException {
				List<Timer> timers = new ArrayList<>();
				while (rs.next()) {
					Timer timer = new Timer();
					timer.setName(rs.getString(1));
					timer.setType(rs.getInt(2));
					timer.setFreqenceInterval(rs.getInt(3));
					timer.setFreqenceSubInterval(rs.getInt(4));
					timer.setFreqenceMinuteInterval(rs.getInt(5));
					timer.setStartTime(rs.getString(6));
					timer.setEndTime(rs.getString(7));
					timer.setDuringStartDate(rs.getString(8));
					// The end date is set only when NO_END_DATE_FLAG is not "Y"; a null flag also
					// counts as not "Y".
					if (!"Y".equals(rs.getString(10))) {
						timer.setDuringEndDate(rs.getString(9));
					}
					timer.setDescription(rs.getString(11));
					// Only an IS_VALID of exactly "Y" enables the timer; null or any other value
					// gives false.
					timer.setEnable("Y".equals(rs.getString(12)));
					timers.add(timer);
				}
				return timers;
			}

		};
		StringBuilder sql = new StringBuilder();
		if (pageSize > 0 && pageNum > 0) {
			// For pageSize 10 and pageNum 2 this gives "top 10, 10"; if either value is zero, no
			// TOP clause is added.
			sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		} else {
			sql.append("select");
		}
		sql.append(
				" TIMER_NAME,TYPE,FREQ_MONTH_WEEK_INTERVAL,FREQ_SUB_INTERVAL,FREQ_MINUTE_INTERVAL,START_TIME,END_TIME,DURING_START_DATE,DURING_END_DATE,NO_END_DATE_FLAG,DESCRIBE,IS_VALID FROM SYS.V$DM_TIMER_INI");
		if (StringUtil.isNotEmpty(symbol)) {
			sql.append(" where");
			// With name set, TIMER_NAME is matched as a substring when like is set and by equality
			// otherwise; without it, ID is compared. Single quotes in the symbol are processed by
			// SQLUtil first.
			if (name) {
				sql.append(" TIMER_NAME ");
				if (like) {
					sql.append("like ");
					sql.append(new StringBuilder("'%").append(SQLUtil.processSingleQuoteOfName(symbol)).append("%'").toString());
				} else {
					sql.append("=");
					sql.append(new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(symbol)).append("'").toString());
				}
			} else {
				sql.append(new StringBuilder(" ID='").append(SQLUtil.processSingleQuoteOfName(symbol)).append("'").toString());
			}
		}
		List<Timer> ret = null;
		try {
			ret = this.select(sql.toString(), rsProcessor);
		} catch (Exception e) {
			// retry with the FREQ_INTERVAL column name used by other server versions
			sql = new StringBuilder();
			if (pageSize > 0 && pageNum > 0) {
				sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
			} else {
				sql.append("select");
			}
			sql.append(
					" TIMER_NAME,TYPE,FREQ_INTERVAL,FREQ_SUB_INTERVAL,FREQ_MINUTE_INTERVAL,START_TIME,END_TIME,DURING_START_DATE,DURING_END_DATE,NO_END_DATE_FLAG,DESCRIBE,IS_VALID FROM SYS.V$DM_TIMER_INI");
			if (StringUtil.isNotEmpty(symbol)) {
				sql.append(" where");
				if (name) {
					sql.append(" TIMER_NAME ");
					if (like) {
						sql.append("like ");
						sql.append(new StringBuilder("'%").append(SQLUtil.processSingleQuoteOfName(symbol)).append("%'").toString());
					} else {
						sql.append("=");
						sql.append(new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(symbol)).append("'").toString());
					}
				} else {
					sql.append(new StringBuilder(" ID='").append(SQLUtil.processSingleQuoteOfName(symbol)).append("'").toString());
				}
			}
			// A failure of this second query is not caught and reaches the caller.
			ret = this.select(sql.toString(), rsProcessor);
		}
		return ret;
	}

	@Override
	public long getTimerCount(String symbol, boolean name, boolean like) {
		// Counts by fetching every matching row and taking the list size.
		return this.getTimers(symbol, name, like, 0L, 0L).size();
	}

	@Override
	public void createTimer(Timer timer) {
		super.update(buildDDL(timer));
		// Reloads by exact name and copies the first match's fields; the during end date is not
		// copied and keeps the caller's value.
		List<Timer> timerList = this.getTimers(timer.getName(), true, false, 0L, 0L);
		if (timerList != null && timerList.size() != 0) {
			Timer tempTimer = timerList.get(0);
			timer.setName(tempTimer.getName());
			timer.setType(tempTimer.getType());
			timer.setFreqenceInterval(tempTimer.getFreqenceInterval());
			timer.setFreqenceSubInterval(tempTimer.getFreqenceSubInterval());
			timer.setFreqenceMinuteInterval(tempTimer.getFreqenceMinuteInterval());
			timer.setStartTime(tempTimer.getStartTime());
			timer.setEndTime(tempTimer.getEndTime());
			timer.setDuringStartDate(tempTimer.getDuringStartDate());
			timer.setDescription(tempTimer.getDescription());
			timer.setEnable(tempTimer.isEnable());
		}
	}

	@Override
	public void dropTimer(Timer timer) {
		super.update(buildDropDDL(timer));
	}

	@Override
	public void openTimer(Timer timer) {
		super.update(new StringBuilder("call SP_OPEN_TIMER('").append(SQLUtil.processSingleQuoteOfName(timer.getName())).append("')").toString());
		// The flag changes only after update returns, so a failed call leaves it untouched.
		timer.setEnable(true);
	}

	@Override
	public void closeTimer(Timer timer) {
		super.update(new StringBuilder("call SP_CLOSE_TIMER('").append(SQLUtil.processSingleQuoteOfName(timer.getName())).append("')").toString());
		timer.setEnable(false);
	}

	@Override
	public String buildDDL(Timer timer) {
		StringBuilder sql = new StringBuilder();
		// Arguments go in the procedure's positional order: name, type, three frequency values,
		// start and end time, during start and end dates, no-end-date flag, description, enabled
		// flag; null strings become ''.
		sql.append("call SP_ADD_TIMER('").append(SQLUtil.processSingleQuoteOfName(timer.getName())).append("',");
		sql.append(timer.getType()).append(",");
		sql.append(timer.getFreqenceInterval()).append(",");
		sql.append(timer.getFreqenceSubInterval()).append(",");
		sql.append(timer.getFreqenceMinuteInterval()).append(",'");
		sql.append(timer.getStartTime() != null ? SQLUtil.processSingleQuoteOfName(timer.getStartTime()) : "").append("','");
		sql.append(timer.getEndTime() != null ? SQLUtil.processSingleQuoteOfName(timer.getEndTime()) : "").append("','");
		sql.append(timer.getDuringStartDate() != null ? SQLUtil.processSingleQuoteOfName(timer.getDuringStartDate()) : "").append("','");
		sql.append(timer.getDuringEndDate() != null ? SQLUtil.processSingleQuoteOfName(timer.getDuringEndDate()) : "").append("',");
		// The flag is inverted: a timer with an end date sends 0, one without sends 1.
		sql.append(timer.hasEndDate() ? 0 : 1).append(",'");
		sql.append(timer.getDescription() != null ? SQLUtil.processSingleQuoteOfName(timer.getDescription()) : "").append("',");
		sql.append(timer.isEnable() ? 1 : 0);
		sql.append(")");
		return sql.toString();
	}

	@Override
	public String buildDropDDL(Timer timer) {
		return new StringBuilder("call SP_DROP_TIMER('").append(SQLUtil.processSingleQuoteOfName(timer.getName())).append("');").toString();
	}
	
	@Override
	public Date getDatabaseDate() {
		ResultSetProcessor<Date> rsp = new ResultSetProcessor<Date>() {
			@Override
			public Date process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getTimestamp(1);
				}
				else {
					// With no row, the local machine's current time is returned instead of the
					// server's.
					return new Date();
				}
			}};

		return select("select sysdate;", rsp);
	}
}
