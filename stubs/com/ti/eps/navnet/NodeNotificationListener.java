/*
 * Stand-in for NavNet's NodeNotificationListener: hears handhelds attach (1) and detach (2).
 */
package com.ti.eps.navnet;

public interface NodeNotificationListener {

	/**
	 * @param node the handheld
	 * @param event 1 attached, 2 detached
	 */
	void nodeNotificationCallback(NodeHandle node, int event);
}
