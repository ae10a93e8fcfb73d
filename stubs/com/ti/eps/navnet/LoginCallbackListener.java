/*
 * Stand-in for NavNet's LoginCallbackListener: answers a handheld's login.
 */
package com.ti.eps.navnet;

public interface LoginCallbackListener {

	/**
	 * @param password null to check the session handle instead
	 * @param sessionHandle in: the handheld's session handle; out: the one granted
	 * @param userType out: 1 teacher, 2 student
	 * @param actions out: actions for the handheld
	 * @return 1 when the login is accepted, else a negative code
	 */
	int loginCallback(NodeHandle nodeHandle, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions);
}
