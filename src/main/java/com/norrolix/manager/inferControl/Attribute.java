/*
 * Wraps one attribute name, which may be null, with null-aware equality and a shallow clone;
 * NullAttribute is a shared instance holding a null name.
 */
package com.norrolix.manager.inferControl;

public class Attribute implements Cloneable {

	public static Attribute NullAttribute = new Attribute(null);
	String attrStr = "";


	public Attribute(String attr) {
		this.attrStr = attr;
	}

	public String toString() {
		return attrStr;
	}

	/**
	 * Overloads rather than overrides equals(Object), so it runs only when the static type is
	 * Attribute; two null names count as equal, one null as unequal.
	 */
	public boolean equals(Attribute attr) {

		if (this.attrStr == null && attr.attrStr == null) {
			return true;
		} else if (this.attrStr == null || attr.attrStr == null) {
			return false;
		} else {
			return this.attrStr.equals(attr.attrStr);
		}
	}

	/**
	 * clone method
	 */
	public Attribute clone() {
		Attribute o = null;
		try {
			o = (Attribute) super.clone();

		} catch (CloneNotSupportedException e) {
			System.out.println("Attribute can't clone");
		}

		return o;
	}
	
}
