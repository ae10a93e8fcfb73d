/*
 * Stand-in for the comm-proxy framework's IWirelessInfo: a handheld's wireless data.
 */
package com.ti.et.education.commproxy.info;

public interface IWirelessInfo {

	/** @return the id of the cradle the handheld sits in */
	int getCradleId();
}
