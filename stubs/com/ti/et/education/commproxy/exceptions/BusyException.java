/*
 * Stand-in for the comm-proxy framework's BusyException: a NodeCommException for one NavNet error.
 */
package com.ti.et.education.commproxy.exceptions;

public class BusyException extends NodeCommException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message key
	 * @param code the NavNet result code
	 */
	public BusyException(final String message, final int code) {
		super(message, code);
	}
}
