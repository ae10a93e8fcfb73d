/*
 * Stand-in for the comm-proxy framework's INodeConnectionListener: hears handhelds attach and
 * detach.
 */
package com.ti.et.education.commproxy;

public interface INodeConnectionListener {

	/**
	 * @param nodeID the handheld that attached
	 */
	void nodeConnected(INodeID nodeID);

	/**
	 * @param nodeID the handheld that detached
	 */
	void nodeDisconnected(INodeID nodeID);
}
