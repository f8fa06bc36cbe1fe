package plsql;

import dm.lexer.Position;
import dm.npar.npar_root_t;

/**
 * The result of parsing one statement: its tree, or where the syntax error is.
 */
public class SQLInfo {
	private final npar_root_t nparRoot;
	private final Position errorPosition;

	/**
	 * ParseUtil passes either the tree or the error position and leaves the other null.
	 */
	public SQLInfo(npar_root_t nparRoot, Position errorPosition) {
		this.nparRoot = nparRoot;
		this.errorPosition = errorPosition;
	}

	/** The tree, or null when the statement has a syntax error. */
	public npar_root_t getNparRoot() {
		return nparRoot;
	}

	/** Where the syntax error is, or null when the statement parsed. */
	public Position getErrorPosition() {
		return errorPosition;
	}
}
