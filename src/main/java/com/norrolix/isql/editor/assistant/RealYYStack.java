package com.norrolix.isql.editor.assistant;

/**
 * A parser stack copied bottom first: index 0 is the bottom entry, size - 1 the top.
 */
public class RealYYStack {
	/**
	 * The top entry is at size - 1; stateStack and valueStack are read index for index as one
	 * entry.
	 */
	private int size;
	private int[] stateStack;
	private Object[] valueStack;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int[] getStateStack() {
		return stateStack;
	}

	public void setStateStack(int[] stateStack) {
		this.stateStack = stateStack;
	}

	public Object[] getValueStack() {
		return valueStack;
	}

	public void setValueStack(Object[] valueStack) {
		this.valueStack = valueStack;
	}
}
