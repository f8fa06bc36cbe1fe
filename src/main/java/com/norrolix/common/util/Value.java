package com.norrolix.common.util;

/**
 * A holder a lambda or inner class can set a value into.
 */
public class Value<T> {

	/**
	 * A plain field with no synchronization, so sharing it across threads needs outside ordering.
	 */
	private T value;

	public Value(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
