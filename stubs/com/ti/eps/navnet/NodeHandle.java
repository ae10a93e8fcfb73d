/*
 * Stand-in for NavNet's NodeHandle: the handle of one handheld. Two handles of the same handheld
 * are equal.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

public class NodeHandle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The handheld's id, set by NavNet. */
	long cPtr;

	/** @return the handheld's id */
	public long getCPtr() {
		return cPtr;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof NodeHandle && ((NodeHandle) obj).getCPtr() == getCPtr();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getCPtr());
	}
}
