/*
 * Stand-in for the comm-proxy framework's NodeNotResponsiveException: the handheld is gone or
 * does not answer. It is not a NodeCommException.
 */
package com.ti.et.education.commproxy.exceptions;

public class NodeNotResponsiveException extends Exception {

	private static final long serialVersionUID = 1L;
}
