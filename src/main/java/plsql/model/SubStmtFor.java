package plsql.model;

/** FOR variable IN range LOOP. */
public class SubStmtFor extends OMGObject {
	private Condition condition;
	/**
	 * Typed as OMGObject, but it holds the loop body block.
	 */
	private OMGObject forStmt;

	/** The loop header: variable IN range. */
	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/** The loop's statements as an OMGBlock. */
	public OMGObject getForStmt() {
		return forStmt;
	}

	public void setForStmt(OMGObject forStmt) {
		this.forStmt = forStmt;
	}

	@Override
	public String getDisplayName() {
		// A null header gives "FOR " with a trailing space.
		return "FOR " + (condition == null ? "" : condition.getDisplayName());
	}
}
