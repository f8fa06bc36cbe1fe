/*
 * Adds a data type and mode to a parameter; getDisplayName joins name, mode and type with spaces
 * and skips null parts, so p, IN, NUMBER shows "p IN NUMBER".
 */
package plsql.model;

/** A parameter of a procedure or function. */
public class SubParameter extends OMGObject {
	private String dataType;
	private String inOut;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getInOut() {
		return inOut;
	}

	public void setInOut(String inOut) {
		this.inOut = inOut;
	}

	@Override
	public String getDisplayName() {
		return name + (inOut == null ? "" : " " + inOut) + (dataType == null ? "" : " " + dataType);
	}
}
