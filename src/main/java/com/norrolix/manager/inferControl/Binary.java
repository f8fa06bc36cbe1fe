/*
 * Holds an ordered pair of attributes, printed as "(left,right)", and clones it deeply by cloning
 * both attributes.
 */
package com.norrolix.manager.inferControl;

public class Binary implements Cloneable {
	public Attribute leftAttr = null;
	public Attribute rightAttr = null;

	public Binary(Attribute l, Attribute r) {
		leftAttr = l;
		rightAttr = r;
	}

	@Override
	public String toString() {

		return ("(" + leftAttr) + "," + rightAttr + ")";
	}

	/**
	 * clone method
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();

		} catch (CloneNotSupportedException e) {
			System.out.println("Attribute can't clone");
		}
		((Binary) o).leftAttr = leftAttr.clone();
		((Binary) o).rightAttr = rightAttr.clone();
		return o;
	}

	
}
