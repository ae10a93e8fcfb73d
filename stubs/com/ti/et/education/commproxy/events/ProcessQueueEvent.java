/*
 * Stand-in for the comm-proxy framework's ProcessQueueEvent: a handheld processes its queue.
 */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

public class ProcessQueueEvent extends NodeRequestEvent {

	/**
	 * @param nodeID the handheld
	 */
	public ProcessQueueEvent(final INodeID nodeID) {
		super(nodeID);
	}
}
