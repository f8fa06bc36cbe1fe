package plsql.model;

/** A created view and its query. */
public class OMGView extends OMGObject {
	/**
	 * The view's query; null until set by the caller.
	 */
	private OMGQuery queryObject;

	public OMGQuery getQueryObject() {
		return queryObject;
	}

	public void setQueryObject(OMGQuery queryObject) {
		this.queryObject = queryObject;
	}
}
