/*
 * Tags an attribute set with an integer level, prints as "{A,B}  L({A,B}) = 2" for level 2, and
 * clones the set deeply while super.clone copies the level.
 */
package com.norrolix.manager.inferControl;

public class PartitionBlock implements Cloneable {
	public MySet attrSet = new MySet();
	public int level = 0;

	public PartitionBlock(MySet ms, int l) {
		attrSet = ms;
		level = l;
	}

	public String toString() {
		String str = "";
		str = attrSet + "  L(" + attrSet + ") = " + level;
		return str;
	}

	/**
	 * clone method
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();

		} catch (CloneNotSupportedException e) {
			System.out.println("MySet can't clone");
		}
		((PartitionBlock) o).attrSet = (MySet) attrSet.clone();
		return o;
	}

}
