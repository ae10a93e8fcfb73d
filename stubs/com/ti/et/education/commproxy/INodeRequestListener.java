/*
 * Stand-in for the comm-proxy framework's request listener: hears what handhelds ask of the
 * host (files sent to it, queues processed).
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.events.NodeRequestEvent;

public interface INodeRequestListener {

	/**
	 * @param event the handheld's request
	 */
	void nodeRequest(NodeRequestEvent event);
}
