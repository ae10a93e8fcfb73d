/*
 * Stand-in for the comm-proxy framework's response listener: hears poll responses from
 * handhelds.
 */
package com.ti.et.education.commproxy;

public interface IResponseListener {

	/**
	 * A response that the student is still working on.
	 */
	void responseChange(INodeID nodeID, String guid, String response);

	/**
	 * A response that the student submitted.
	 */
	void responseSubmit(INodeID nodeID, String guid, String response);
}
