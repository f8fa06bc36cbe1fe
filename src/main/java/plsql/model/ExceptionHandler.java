package plsql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception handlers: condition i (WHEN names) is handled by statement block i.
 */
public class ExceptionHandler extends OMGObject {
	/**
	 * ParseUtil keeps this list the same length as stmts.
	 */
	private final List<Condition> conditions = new ArrayList<Condition>();
	private final List<OMGObject> stmts = new ArrayList<OMGObject>();

	public ExceptionHandler() {
		// With a fixed name, the tree shows "EXCEPTION" instead of the handler's text.
		this.name = "EXCEPTION";
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	/** One OMGBlock of statements per condition. */
	public List<OMGObject> getStmts() {
		return stmts;
	}
}
