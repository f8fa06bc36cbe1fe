package plsql.model;

/** A statement of a block; its type is the parser's statement type (2..5 are DML). */
public class SubStatement extends OMGObject {
	/**
	 * Stays 0 until the parser sets a type.
	 */
	private int stmtType;

	public int getStmtType() {
		return stmtType;
	}

	public void setStmtType(int stmtType) {
		this.stmtType = stmtType;
	}
}
