package com.norrolix.manager.model;

/**
 * A domain of one schema: its data type with size and scale, default value and check constraint.
 */
public class Domain extends DatabaseObject {
	private Schema schema;
	private String dataType;
	private String size;
	private String scale;
	private String defaultValue;
	private String constraintValue;

	public String getSchemaName() {
		// Empty rather than null when no schema is set.
		return schema != null ? schema.getName() : "";
	}

	/**
	 * The schema's full name, a dot and the domain name; the name alone without a schema.
	 */
	@Override
	public String getFullName() {
		if (schema == null) {
			return super.getFullName();
		}
		// Builds on the schema's full name, so its form carries over. For example, "S" and "D"
		// give "S.D".
		return new StringBuilder(schema.getFullName()).append('.').append(super.getFullName()).toString();
	}

	/**
	 * Copies the base fields, the schema (shared) and the type, default and constraint.
	 */
	public void reset(Domain domain) {
		// The inherited fields come from the base reset. A field added to Domain must also be
		// copied here, or reset will drop it.
		super.reset(domain);
		this.schema = domain.schema;
		this.dataType = domain.dataType;
		this.size = domain.size;
		this.scale = domain.scale;
		this.defaultValue = domain.defaultValue;
		this.constraintValue = domain.constraintValue;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getConstraintValue() {
		return constraintValue;
	}

	public void setConstraintValue(String constraintValue) {
		this.constraintValue = constraintValue;
	}
}
