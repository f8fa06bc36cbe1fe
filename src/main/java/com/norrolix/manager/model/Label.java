/*
 * A database object for one label under a Policy, holding a numeric tag and a text value. Its full
 * name is the value alone, wrapped in double quotes or not depending on the inherited
 * isAddDoubleQuote flag.
 */
package com.norrolix.manager.model;

/**
 * <p>
 * 说明： Label信息<br>
 * </p>
 */
public class Label extends DatabaseObject {
	private Policy policy;
	private long label_tag;
	private String label_value;
	
	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public long getLabel_tag() {
		return label_tag;
	}
	public void setLabel_tag(long label_tag) {
		this.label_tag = label_tag;
	}
	public String getLabel_value() {
		return label_value;
	}
	public void setLabel_value(String label_value) {
		this.label_value = label_value;
	}
	@Override
	public String getFullName() {
		// A null value is treated as empty, so the inherited quoting helper gets "" rather than
		// null. The label value is used here instead of the inherited name.
		String objName = label_value != null ? label_value : "";
		StringBuilder fullObjName = new StringBuilder();
		if (isAddDoubleQuote) {
			fullObjName.append('"');
			fullObjName.append(processDoubleQuoteOfName(objName));
			fullObjName.append('"');
		} else {
			fullObjName.append(objName);
		}
		return fullObjName.toString();
	}
}
