package plsql.model;

/** LOOP or WHILE condition LOOP. */
public class SubStmtLoop extends OMGObject {
	private Condition condition;
	private OMGObject loopStmt;

	/** The WHILE condition; for a plain LOOP a condition with empty text. */
	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/** The loop's statements as an OMGBlock. */
	public OMGObject getLoopStmt() {
		return loopStmt;
	}

	public void setLoopStmt(OMGObject loopStmt) {
		this.loopStmt = loopStmt;
	}

	@Override
	public String getDisplayName() {
		// A null or empty condition shows LOOP; otherwise the condition follows WHILE, e.g. "WHILE
		// i < 10".
		return condition == null || condition.getDisplayName().isEmpty() ? "LOOP" : "WHILE " + condition.getDisplayName();
	}
}
