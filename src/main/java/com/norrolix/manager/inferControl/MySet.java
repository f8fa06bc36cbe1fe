/*
 * Implements a duplicate-free set on a Vector that keeps insertion order, with membership, subset,
 * equality, union, intersection and difference. Membership goes through isContainElem, which
 * adding, removing and the subset and set operations rely on. The set operations build a fresh set
 * and return its clone, so results hold copies of the elements.
 */
package com.norrolix.manager.inferControl;

import com.norrolix.manager.inferControl.fd.FD;
import com.norrolix.manager.inferControl.mvd.MVD;

import java.util.Enumeration;
import java.util.Vector;

public class MySet implements Cloneable {
	/**
	 * Backing store; getElements hands out this same Vector, so callers that modify it bypass the
	 * duplicate check.
	 */
	Vector elems = new Vector(0);

	public MySet() {
		// do nothing
	}

	/**
	 * Constructor
	 * 
	 * @param obj
	 *            java.lang.Object
	 */
	public MySet(Object obj) {
		addElement(obj); // 添加元素
	}

	/**
	 * Constructor
	 * 
	 * @param vElems
	 *            java.util.Vector
	 */
	public MySet(Vector vElems) {
		Enumeration enu;
		enu = vElems.elements();

		while (enu.hasMoreElements()) // 存在元素
			addElement(enu.nextElement());
	}

	/**
	 * 是否为空
	 * 
	 * @return boolean
	 */
	public boolean isEmpty() {
		return elems.isEmpty();
	}

	/**
	 * 获得集合元素
	 * 
	 * @return java.util.Vector
	 */
	public Vector getElements() {
		return elems;
	}

	/**
	 * 增加元素
	 * 
	 * @param obj
	 *            java.lang.Object
	 */
	public void addElement(Object obj) {
		// The duplicate check keeps the set free of repeats; any exception it raises is printed
		// and the element is not added.
		try {
			if (isContainElem(obj)) // 集合中存在该元素
				return;

			elems.addElement(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除元素
	 * 
	 * @param obj
	 *            java.lang.Object
	 */
	public void removeElement(Object obj) {
		if (!isContainElem(obj)) // 集合中无该元素
			return;

		Enumeration enu;
		enu = elems.elements();
		Object tempObj;
		while (enu.hasMoreElements()) // 存在元素
		{
			tempObj = enu.nextElement();
			// The match removes tempObj, the stored instance, because Vector.remove uses
			// equals(Object), which neither MySet nor Attribute overrides; returning at once ends
			// the enumeration right after the vector changes.
			if (obj instanceof MySet) {
				if (((MySet) tempObj).equals((MySet) obj)) {
					elems.remove(tempObj);
					return;
				}

			} else if (obj instanceof Attribute) {
				if (((Attribute) tempObj).equals((Attribute) obj)) {
					elems.remove(tempObj);
					return;
				}

			} else {
				if (tempObj.equals(obj)) {
					elems.remove(tempObj);
					return;
				}

			}
		}
	}

	/**
	 * 删除所有元素
	 */
	public void removeAll() {
		elems.removeAllElements();
	}

	/**
	 * 判断是否包含该元素
	 * 
	 * @param obj
	 *            java.lang.Object
	 * @return boolean
	 */
	public boolean isContainElem(Object obj) {
		Enumeration enu;
		enu = elems.elements();

		Object tempObj;
		while (enu.hasMoreElements()) // 存在元素
		{
			tempObj = enu.nextElement();

			// MySet and Attribute are cast so their own equals overloads run; a plain
			// obj.equals(tempObj) would pick equals(Object) and compare identity.
			if (obj instanceof MySet) {
				if (((MySet) obj).equals((MySet) tempObj)) {
					return true;
				}
			} else if (obj instanceof Attribute) {
				if (((Attribute) obj).equals((Attribute) tempObj)) {
					return true;
				}
			} else {
				if (obj.equals(tempObj)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 判断是否包含该子集
	 * 
	 * @param set
	 *            com.norrolix.manager.inferControl.MySet
	 * @return boolean
	 */
	public boolean isContainSet(MySet set) {
		// Every element of set must be a member here; for example {A,B,C} contains {A,C} but not
		// {A,D}.
		if (set.isEmpty()) { // 空集是任何集合的子集
			return true;
		} else {
			Enumeration e = set.getElements().elements();
			while (e.hasMoreElements()) {
				if (!isContainElem(e.nextElement())) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 是否为它的真子集
	 * 
	 * @param set
	 *            com.norrolix.manager.inferControl.MySet
	 * @return boolean
	 */
	public boolean isTrueContainSet(MySet set) {
		// Same test as isContainSet except that an empty argument yields false instead of true.
		if (set.isEmpty()) { // 空集不计入
			return false;
		} else {
			Enumeration e = set.getElements().elements();
			while (e.hasMoreElements()) {
				if (!isContainElem(e.nextElement())) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 是否相等
	 * 
	 * @param set
	 *            com.norrolix.manager.inferControl.MySet
	 * @return boolean
	 */
	public boolean equals(MySet set) {

		// Mutual containment, so order does not matter: {A,B} equals {B,A}, while {A} and {A,B}
		// differ.
		if (isContainSet(set) && set.isContainSet(this)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 交集
	 * 
	 * @param Y
	 *            com.norrolix.manager.inferControl.MySet
	 * @return com.norrolix.manager.inferControl.MySet
	 */
	public MySet intersect(MySet Y) {
		// Walks Y and keeps what this set also holds, so the result follows Y's order: {A,B,C}
		// intersect {C,A} gives {C,A}.
		MySet set = new MySet();
		Enumeration e = Y.getElements().elements();
		Object obj;
		while (e.hasMoreElements()) {
			obj = e.nextElement();
			if (isContainElem(obj)) {
				set.addElement(obj);
			}
		}
		return (MySet) set.clone();
	}

	/**
	 * 并集
	 * 
	 * @param Y
	 *            com.norrolix.manager.inferControl.MySet
	 * @return com.norrolix.manager.inferControl.MySet
	 */
	public MySet union(MySet Y) {
		// This set's elements come first, then Y's new ones: {A,B} union {B,C} gives {A,B,C}.
		MySet set = new MySet();

		Enumeration e = getElements().elements();
		while (e.hasMoreElements()) {
			set.addElement(e.nextElement());
		}
		e = Y.getElements().elements();
		while (e.hasMoreElements()) {
			set.addElement(e.nextElement());
		}
		return (MySet) set.clone();
	}

	/**
	 * 差
	 * 
	 * @param Y
	 *            com.norrolix.manager.inferControl.MySet
	 * @return com.norrolix.manager.inferControl.MySet
	 */
	public MySet difference(MySet Y) {
		// Copies this set, then removes each element of Y: {A,B,C} minus {B,D} gives {A,C}, and D
		// is skipped.
		MySet set = new MySet();

		Enumeration e = getElements().elements();
		while (e.hasMoreElements()) {
			set.addElement(e.nextElement());
		}
		e = Y.getElements().elements();
		while (e.hasMoreElements()) {
			set.removeElement(e.nextElement());
		}
		return (MySet) set.clone();
	}

	@Override
	public String toString() {
		String s = "{";

		// An empty set prints as "{}"; otherwise elements are joined by commas, as in "{A,B}".
		if (elems.size() == 0)
			return s += "}";

		Enumeration enu;
		enu = elems.elements();
		s += enu.nextElement().toString();
		while (enu.hasMoreElements()) {
			s += "," + enu.nextElement().toString();
		}
		s += "}";
		return s;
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

		// now clone elems

		((MySet) o).elems = (Vector) elems.clone();
		Vector vec = ((MySet) o).elems;
		// now check the element-sort and change them
		for (int i = 0; i < vec.size(); i++) {
			Object obj = vec.elementAt(i);
			if (obj instanceof Attribute) {
				vec.setElementAt(((Attribute) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof Binary) {
				vec.setElementAt(((Binary) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof FD) {
				vec.setElementAt(((FD) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof MVD) {
				vec.setElementAt(((MVD) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof Parameter) {
				vec.setElementAt(((Parameter) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof PartitionBlock) {
				vec.setElementAt(((PartitionBlock) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof Tuple) {
				vec.setElementAt(((Tuple) elems.elementAt(i)).clone(), i);
			} else if (obj instanceof MySet) {
				vec.setElementAt(((MySet) elems.elementAt(i)).clone(), i);
			} else {
				System.out.println("only attribute can be cloned,add code here for support other class");
				o = null;
			}
		}

		return o;
	}
}
