/*
 * Stand-in for NavNet's IntegerBox: an int that NavNet and its callers fill in.
 */
package com.ti.eps.navnet;

public class IntegerBox {

	private volatile int value;

	/** A box holding 0. */
	public IntegerBox() {
	}

	/** @param value the first value */
	public IntegerBox(final int value) {
		this.value = value;
	}

	/** @return the value */
	public int getValue() {
		return value;
	}

	/** @param value the new value */
	public void setValue(final int value) {
		this.value = value;
	}
}
