/*
 * Stand-in for NavNet's OpHandle: one operation, its progress and its directory enumeration.
 */
package com.ti.eps.navnet;

import java.io.File;

public class OpHandle {

	/** Progress from 0 to 10000. */
	volatile int progress;

	volatile boolean cancelled;

	/** The entries of the folder being enumerated, and the next one. */
	File[] entries;
	int next;
}
