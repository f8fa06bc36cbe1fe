/*
 * Fixes three values of independent types at construction and reads each back through its own
 * getter, with no checks on them.
 */
package com.norrolix.common.util.tuples;

/**
 * Three values kept together.
 */
public class Triplet<A, B, C> {

	private final A a;
	private final B b;
	private final C c;

	public Triplet(A a, B b, C c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public A getA() {
		return a;
	}

	public B getB() {
		return b;
	}

	public C getC() {
		return c;
	}

	@Override
	public String toString() {
		// Each value goes through string concatenation, so (1, "x", null) prints "(1, x, null)".
		return "(" + a + ", " + b + ", " + c + ")";
	}
}
