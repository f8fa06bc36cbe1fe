/*
 * Holds the four parts of a PL/SQL block in lists that are created once and handed out live, so
 * callers fill a block by adding through the getters; OMGPackage and OMGProcedure reuse it, and
 * OMGProcedure.getExceptionHandler reads only the first exception entry.
 */
package plsql.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A PL/SQL block: declarations, local procedures and functions, statements and exception handlers.
 */
public class OMGBlock extends OMGObject {
	private final List<OMGObject> declareList = new ArrayList<OMGObject>();
	private final List<OMGProcedure> procList = new ArrayList<OMGProcedure>();
	private final List<OMGObject> stmtList = new ArrayList<OMGObject>();
	private final List<ExceptionHandler> exceptionList = new ArrayList<ExceptionHandler>();

	public List<OMGObject> getDeclareList() {
		return declareList;
	}

	public List<OMGProcedure> getProcList() {
		return procList;
	}

	public List<OMGObject> getStmtList() {
		return stmtList;
	}

	public List<ExceptionHandler> getExceptionList() {
		return exceptionList;
	}
}
