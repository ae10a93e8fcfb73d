/*
 * Stand-in for the comm-proxy framework's INodeID: the id of one handheld.
 */
package com.ti.et.education.commproxy;

public interface INodeID {

	/**
	 * @return the handheld's type code
	 */
	byte getNodeTypeCode();

	/**
	 * @return the handle the proxy reaches the handheld by
	 */
	Object getHandle();
}
