/*
 * Stand-in for the comm-proxy framework's InvalidNodeHandleException: a NodeCommException for one NavNet error.
 */
package com.ti.et.education.commproxy.exceptions;

public class InvalidNodeHandleException extends NodeCommException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message key
	 * @param code the NavNet result code
	 */
	public InvalidNodeHandleException(final String message, final int code) {
		super(message, code);
	}
}
