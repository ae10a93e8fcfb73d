/*
 * Stand-in for the comm-proxy framework's INodeSWVersionsInfo: a handheld's software versions.
 */
package com.ti.et.education.commproxy.info;

import com.ti.et.education.commproxy.ISoftwareVersion;

public interface INodeSWVersionsInfo {

	/** @return the OS version */
	ISoftwareVersion getVersion();

	/** @return the first boot loader's version */
	ISoftwareVersion getBoot1Version();

	/** @return the second boot loader's version */
	ISoftwareVersion getBoot2Version();
}
