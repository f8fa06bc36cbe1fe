package plsql.model;

/** A declared variable, constant, exception, cursor or type. */
public class SubDeclaration extends OMGObject {
	private String dataType;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public String getDisplayName() {
		// For example, name v with type NUMBER gives "v NUMBER"; a null type shows the name alone.
		return name + (dataType == null ? "" : " " + dataType);
	}
}
