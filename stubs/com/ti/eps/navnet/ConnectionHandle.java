/*
 * Stand-in for NavNet's ConnectionHandle: one connection to a service port of a handheld.
 */
package com.ti.eps.navnet;

public class ConnectionHandle {

	/** The handheld's id, 0 while not connected. */
	long node;

	/** The service port. */
	int port;

	/** The message a handheld opened this connection to send, if any. */
	byte[] message;
}
