/*
 * Stand-in for the comm-proxy framework's NodeCommException: a failed exchange with a handheld,
 * with a message key and a result code.
 */
package com.ti.et.education.commproxy.exceptions;

public class NodeCommException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	/**
	 * A failure with no message and code 0.
	 */
	public NodeCommException() {
		this(null, 0);
	}

	/**
	 * @param message the message key
	 * @param code the result code
	 */
	public NodeCommException(final String message, final int code) {
		super(message);
		this.code = code;
	}

	/**
	 * @return the result code
	 */
	public int getCode() {
		return code;
	}
}
