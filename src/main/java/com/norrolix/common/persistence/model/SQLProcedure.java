package com.norrolix.common.persistence.model;

import java.util.Map;

/**
 * One result of a call or block: a result set, or an update count, or (with a negative update
 * count) the values of its output parameters by name; and the messages it printed.
 */
public class SQLProcedure {

	private final SQLResultSet result;
	private final int updateCount;
	private final Map<String, Object> outValues;
	private final String printMessage;

	/**
	 * The object arguments are stored as given, not copied.
	 */
	public SQLProcedure(SQLResultSet result, int updateCount, Map<String, Object> outValues, String printMessage) {
		this.result = result;
		this.updateCount = updateCount;
		this.outValues = outValues;
		this.printMessage = printMessage;
	}

	public SQLResultSet getResult() {
		return result;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	/**
	 * Meaningful only when the update count is negative.
	 */
	public Map<String, Object> getOutValues() {
		return outValues;
	}

	public String getPrintMessage() {
		return printMessage;
	}
}
