/*
 * Copies the cradle, MAC, SSID and wireless-type values out of a NavNet NodeInfo once, at
 * construction, and serves them read-only through the IWirelessInfo getters. No setters exist, so
 * the int and String values keep what was read at creation.
 */
package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.NodeInfo;
import com.ti.et.education.commproxy.info.IWirelessInfo;

public class NavNetWirelessInfo implements IWirelessInfo {
	private int cradleId;

	private int[] mac;

	private String ssid;

	private int wirelessType;

	private int cradleAttached;

	private int cradleType;

	public NavNetWirelessInfo(NodeInfo nodeInfo) {
		super();
		this.cradleId = nodeInfo.getCradleID();
		// The array reference is stored as returned by NodeInfo, and getMac hands out this same
		// array, so a caller that edits it changes what this object reports.
		this.mac = nodeInfo.getMac();
		this.ssid = nodeInfo.getSsid();
		this.wirelessType = nodeInfo.getWireless_type();
		this.cradleAttached = nodeInfo.getCradleAttached();
		this.cradleType = nodeInfo.getCradleType();
	}


	/**
	 * @return the cradleId
	 */
	public int getCradleId() {
		return cradleId;
	}

	/**
	 * @return the mac
	 */
	public int[] getMac() {
		return mac;
	}

	/**
	 * @return the ssid
	 */
	public String getSsid() {
		return ssid;
	}

	/**
	 * @return the wirelessType
	 */
	public int getWirelessType() {
		return wirelessType;
	}

	/**
	 * @return the cradleAttached
	 */
	public int getCradleAttached() {
		return cradleAttached;
	}

	/**
	 * @return the cradleType
	 */
	public int getCradleType() {
		return cradleType;
	}
}
