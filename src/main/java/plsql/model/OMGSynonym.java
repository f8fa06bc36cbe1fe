/*
 * Stores a synonym's own name and schema through OMGObject, plus the schema and name of the object
 * it stands for; both targets stay null until set.
 */
package plsql.model;

/** A created synonym and the object it stands for. */
public class OMGSynonym extends OMGObject {
	private String relatedSchemaName;
	private String relatedObjectName;

	public String getRelatedSchemaName() {
		return relatedSchemaName;
	}

	public void setRelatedSchemaName(String relatedSchemaName) {
		this.relatedSchemaName = relatedSchemaName;
	}

	public String getRelatedObjectName() {
		return relatedObjectName;
	}

	public void setRelatedObjectName(String relatedObjectName) {
		this.relatedObjectName = relatedObjectName;
	}
}
