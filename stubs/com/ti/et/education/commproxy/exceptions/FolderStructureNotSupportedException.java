/*
 * Stand-in for the comm-proxy framework's FolderStructureNotSupportedException: a handheld does
 * not take the folder depth asked for.
 */
package com.ti.et.education.commproxy.exceptions;

public class FolderStructureNotSupportedException extends NodeCommException {

	private static final long serialVersionUID = 1L;
}
