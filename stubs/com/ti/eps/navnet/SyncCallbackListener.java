/*
 * Stand-in for NavNet's SyncCallbackListener: hears a handheld's sync requests (2 file sent,
 * 6 folder asked for, 9 queue processed).
 */
package com.ti.eps.navnet;

public interface SyncCallbackListener {

	/**
	 * @return 1 to go on, a negative code to refuse
	 */
	int syncCallback(int type, String[] args, int spaceNeeded, OpHandle op, NodeHandle node);
}
