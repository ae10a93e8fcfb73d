/*
 * Stand-in for the comm-proxy framework's AbstractNodeInfo: keeps what a handheld reports and
 * hands it back.
 */
package com.ti.et.education.commproxy;

import com.ti.et.education.commproxy.info.BatteryInfo;
import com.ti.et.education.commproxy.info.INodeFilesInfo;
import com.ti.et.education.commproxy.info.INodeSWVersionsInfo;
import com.ti.et.education.commproxy.info.IWirelessInfo;
import com.ti.et.education.commproxy.info.NodeMemoryInfo;
import com.ti.et.education.commproxy.info.NodeScreenInfo;

import java.io.Serializable;

public abstract class AbstractNodeInfo implements INodeInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final byte deviceCode;
	private final String electronicId;
	private final String serialNumber;
	private final String userDataPath;
	private final int clockSpeed;
	private final int keypadType;
	private final int runLevel;
	private final long hardwareVersion;
	private final int connected;

	private IWirelessInfo wirelessInfo;
	private BatteryInfo batteryInfo;
	private NodeMemoryInfo nodeMemoryInfo;
	private INodeFilesInfo nodeFilesInfo;
	private INodeSWVersionsInfo nodeSWVersionsInfo;
	private NodeScreenInfo nodeScreenInfo;
	private Object platformInfo;
	private Object nodeDCInfo;

	/**
	 * Keeps the handheld's identity and hardware data.
	 */
	protected AbstractNodeInfo(final String name, final byte deviceCode, final String electronicId, final String serialNumber,
			final String userDataPath, final int clockSpeed, final int keypadType, final int runLevel, final long hardwareVersion,
			final int connected) {
		this.name = name;
		this.deviceCode = deviceCode;
		this.electronicId = electronicId;
		this.serialNumber = serialNumber;
		this.userDataPath = userDataPath;
		this.clockSpeed = clockSpeed;
		this.keypadType = keypadType;
		this.runLevel = runLevel;
		this.hardwareVersion = hardwareVersion;
		this.connected = connected;
	}

	/** @return the handheld's name */
	public String getName() {
		return name;
	}

	/** @return the handheld's type code */
	public byte getDeviceCode() {
		return deviceCode;
	}

	/** @return the electronic id, upper case hex */
	public String getElectronicId() {
		return electronicId;
	}

	/** @return the serial number */
	public String getSerialNumber() {
		return serialNumber;
	}

	/** @return the folder for user data */
	public String getUserDataPath() {
		return userDataPath;
	}

	/** @return the clock speed */
	public int getClockSpeed() {
		return clockSpeed;
	}

	/** @return the keypad type */
	public int getKeypadType() {
		return keypadType;
	}

	/** @return the run level */
	public int getRunLevel() {
		return runLevel;
	}

	/** @return the hardware version */
	public long getHardwareVersion() {
		return hardwareVersion;
	}

	/** @return the connected flag */
	public int getConnected() {
		return connected;
	}

	@Override
	public IWirelessInfo getWirelessInfo() {
		return wirelessInfo;
	}

	/** @param wirelessInfo the wireless data */
	public void setWirelessInfo(final IWirelessInfo wirelessInfo) {
		this.wirelessInfo = wirelessInfo;
	}

	/** @return the battery data */
	public BatteryInfo getBatteryInfo() {
		return batteryInfo;
	}

	/** @param batteryInfo the battery data */
	public void setBatteryInfo(final BatteryInfo batteryInfo) {
		this.batteryInfo = batteryInfo;
	}

	/** @return the memory data */
	public NodeMemoryInfo getNodeMemoryInfo() {
		return nodeMemoryInfo;
	}

	/** @param nodeMemoryInfo the memory data */
	public void setNodeMemoryInfo(final NodeMemoryInfo nodeMemoryInfo) {
		this.nodeMemoryInfo = nodeMemoryInfo;
	}

	@Override
	public INodeFilesInfo getNodeFilesInfo() {
		return nodeFilesInfo;
	}

	/** @param nodeFilesInfo the file data */
	public void setNodeFilesInfo(final INodeFilesInfo nodeFilesInfo) {
		this.nodeFilesInfo = nodeFilesInfo;
	}

	/** @return the software versions */
	public INodeSWVersionsInfo getNodeSWVersionsInfo() {
		return nodeSWVersionsInfo;
	}

	/** @param nodeSWVersionsInfo the software versions */
	public void setNodeSWVersionsInfo(final INodeSWVersionsInfo nodeSWVersionsInfo) {
		this.nodeSWVersionsInfo = nodeSWVersionsInfo;
	}

	/** @return the screen data */
	public NodeScreenInfo getNodeScreenInfo() {
		return nodeScreenInfo;
	}

	/** @param nodeScreenInfo the screen data */
	public void setNodeScreenInfo(final NodeScreenInfo nodeScreenInfo) {
		this.nodeScreenInfo = nodeScreenInfo;
	}

	/** @return the platform data */
	public Object getPlatformInfo() {
		return platformInfo;
	}

	/** @param platformInfo the platform data */
	public void setPlatformInfo(final Object platformInfo) {
		this.platformInfo = platformInfo;
	}

	/** @return the data collection data */
	public Object getNodeDCInfo() {
		return nodeDCInfo;
	}

	/** @param nodeDCInfo the data collection data */
	public void setNodeDCInfo(final Object nodeDCInfo) {
		this.nodeDCInfo = nodeDCInfo;
	}
}
