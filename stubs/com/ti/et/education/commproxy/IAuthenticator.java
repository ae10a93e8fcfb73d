/*
 * Stand-in for the comm-proxy framework's IAuthenticator: the host's class session, which
 * checks a handheld's login.
 */
package com.ti.et.education.commproxy;

public interface IAuthenticator {

	/**
	 * @return true while the class session is open
	 */
	boolean isSessionActive();

	/**
	 * @param nodeID a handheld
	 * @return true if the handheld is in the session
	 */
	boolean isNodeInSession(INodeID nodeID);

	/**
	 * @return true if the session handle is still valid for the user on that handheld
	 */
	boolean validateSession(String username, int sessionHandle, INodeID nodeID);

	/**
	 * @return true if the user name and password are right
	 */
	boolean authenticate(String username, String password);

	/**
	 * @return a positive session handle for the user on that handheld, else 0 or less
	 */
	int login(String username, INodeID nodeID);

	/**
	 * @return true if the user is a teacher
	 */
	boolean isTeacher(String username);
}
