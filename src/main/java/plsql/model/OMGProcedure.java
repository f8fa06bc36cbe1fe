package plsql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A procedure: parameters and the block of its body.
 */
public class OMGProcedure extends OMGBlock {
	/**
	 * A live list that callers fill directly; it is never null.
	 */
	private final List<SubParameter> paramList = new ArrayList<SubParameter>();
	private SubReturn subReturn;

	public List<SubParameter> getParamList() {
		return paramList;
	}

	/** The return type of a function, null for a procedure. */
	public SubReturn getSubReturn() {
		return subReturn;
	}

	public void setSubReturn(SubReturn subReturn) {
		this.subReturn = subReturn;
	}

	/** The body's EXCEPTION section, or null when it has none. */
	public ExceptionHandler getExceptionHandler() {
		// Only the first entry of the inherited exception list counts as the EXCEPTION section,
		// and an empty list gives null.
		return getExceptionList().isEmpty() ? null : getExceptionList().get(0);
	}
}
