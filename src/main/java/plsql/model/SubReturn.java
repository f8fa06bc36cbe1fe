/*
 * Holds a function's return type under the fixed name RETURN; it displays as "RETURN " followed by
 * the type, or "RETURN " alone when none is set.
 */
package plsql.model;

/** The return type of a function. */
public class SubReturn extends OMGObject {
	private String dataType;

	public SubReturn() {
		this.name = "RETURN";
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public String getDisplayName() {
		return "RETURN " + (dataType == null ? "" : dataType);
	}
}
