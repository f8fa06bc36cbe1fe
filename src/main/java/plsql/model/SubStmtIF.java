package plsql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * IF (or CASE): branch i runs under condition i; a last branch without condition is the ELSE.
 */
public class SubStmtIF extends OMGObject {
	/**
	 * Parallel lists: conditions.get(i) guards thenStmts.get(i), so an ELSE makes thenStmts one
	 * longer.
	 */
	private final List<Condition> conditions = new ArrayList<Condition>();
	private final List<OMGObject> thenStmts = new ArrayList<OMGObject>();

	public List<Condition> getConditions() {
		return conditions;
	}

	/** One OMGBlock of statements per branch. */
	public List<OMGObject> getThenStmts() {
		return thenStmts;
	}

	@Override
	public String getDisplayName() {
		// Shows only the first condition; an empty list gives "IF ".
		return "IF " + (conditions.isEmpty() ? "" : conditions.get(0).getDisplayName());
	}
}
