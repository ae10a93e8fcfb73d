/*
 * Stand-in for the comm-proxy framework's INodeFilesInfo: the files a handheld takes.
 */
package com.ti.et.education.commproxy.info;

public interface INodeFilesInfo {

	/** @return the document extensions, as the handheld reports them */
	String getFileExtensions();

	/** @return the OS extension patterns, one per entry */
	String[] getOsExtensions();
}
