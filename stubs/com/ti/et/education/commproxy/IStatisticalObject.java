/*
 * Stand-in for the comm-proxy framework's IStatisticalObject: event counters of one handheld.
 */
package com.ti.et.education.commproxy;

public interface IStatisticalObject {

	/** @return the number of connections */
	int getConnections();

	/** @return the number of disconnections */
	int getDisconnections();

	/** @return the number of logins */
	int getLogins();

	/** @return the number of failed connections */
	int getConnectionFails();

	/** @return the number of failed logins */
	int getLoginFails();

	/** @return the handheld counted */
	INodeID getNodeId();

	/**
	 * @param event the event code to count
	 */
	void registerEvent(int event);
}
