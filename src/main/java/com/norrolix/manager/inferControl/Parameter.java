/*
 * Holds a pair of sets with counters wl and N and the ratio p that setN derives from them; clone
 * copies both sets deeply.
 */
package com.norrolix.manager.inferControl;

public class Parameter implements Cloneable {
	public MySet Sk = new MySet();
	public MySet valueSet = new MySet();
	public int wl = 0;
	int N = 0;
	public float p = 0;

	/**
	 * constructor
	 */
	public Parameter() {
	}

	/**
	 * constructor
	 */
	public Parameter(MySet Sk, MySet valueSet) {
		this.Sk = Sk;
		this.valueSet = valueSet;
	}

	/**
	 * p is computed only here, so wl must be set first: wl 4 and N 3 give 0.75; with wl 0 the
	 * float division gives Infinity, or NaN when N is 0.
	 */
	public void setN(int Ni) {
		N = Ni;
		p = N / (float) wl;

	}

	public String toString() {
		return valueSet.toString() + "  " + wl + "  " + N + "  " + p + "\n";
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
		((Parameter) o).Sk = (MySet) Sk.clone();
		((Parameter) o).valueSet = (MySet) valueSet.clone();
		((Parameter) o).wl = wl;
		((Parameter) o).N = N;
		((Parameter) o).p = p;

		return o;
	}
}
