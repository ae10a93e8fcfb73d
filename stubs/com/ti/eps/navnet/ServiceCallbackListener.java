/*
 * Stand-in for NavNet's ServiceCallbackListener: serves a connection that a handheld opened to
 * a started service.
 */
package com.ti.eps.navnet;

public interface ServiceCallbackListener {

	/**
	 * @param connectionHandle the handheld's connection
	 * @param context the service's context
	 */
	void serviceCallback(ConnectionHandle connectionHandle, Context context);
}
