/*
 * Stand-in for the comm-proxy framework's NodeRequestEvent: something a handheld asks of the
 * host.
 */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

public abstract class NodeRequestEvent {

	private final INodeID nodeID;

	/**
	 * @param nodeID the handheld asking
	 */
	protected NodeRequestEvent(final INodeID nodeID) {
		this.nodeID = nodeID;
	}

	/** @return the handheld asking */
	public INodeID getNodeID() {
		return nodeID;
	}
}
