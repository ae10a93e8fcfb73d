/*
 * Stand-in for the comm-proxy framework's INodeInfo: what a handheld reports about itself.
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.info.INodeFilesInfo;
import com.ti.et.education.commproxy.info.IWirelessInfo;

public interface INodeInfo {

	/**
	 * @return the file and OS extensions the handheld takes
	 */
	INodeFilesInfo getNodeFilesInfo();

	/**
	 * @return the handheld's wireless data
	 */
	IWirelessInfo getWirelessInfo();
}
