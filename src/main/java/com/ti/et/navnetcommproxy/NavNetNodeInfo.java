/*
 * Adapts a NavNet NodeInfo into the commproxy node info model. The constructor passes the basic
 * identity fields to the superclass and then builds battery, memory, file, version, screen and
 * wireless objects from the same NodeInfo. It marks the node as CAS or non-CAS from its electronic
 * ID, and it keeps the source NodeInfo for getNodeInfo.
 */
package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.AbstractNodeInfo;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.ISoftwareVersion;
import com.ti.et.education.commproxy.SoftwareVersion;
import com.ti.et.education.commproxy.info.BatteryInfo;
import com.ti.et.education.commproxy.info.INodeFilesInfo;
import com.ti.et.education.commproxy.info.INodeSWVersionsInfo;
import com.ti.et.education.commproxy.info.NodeFilesInfo;
import com.ti.et.education.commproxy.info.NodeMemoryInfo;
import com.ti.et.education.commproxy.info.NodeSWVersionsInfo;
import com.ti.et.education.commproxy.info.NodeScreenInfo;

public class NavNetNodeInfo extends AbstractNodeInfo implements INodeInfo {

	private static final long serialVersionUID = -788925560486376871L;

	/**
	 * Determine if we are a CAS Node or not
	 */
	private boolean isCAS;
	
	/**
	 * Determine if we are a NON-CAS Node or not
	 */
	private boolean isNON_CAS;	

	/**
	 * Evaluates to 242, and the folder limit below to 242 - 12 = 230; both are handed to
	 * NodeFilesInfo.
	 */
	private static final int MAX_PATH_LENGTH = 2 * 121;
	private static final int FOLDER_MAX_PATH_LENGTH = MAX_PATH_LENGTH - 12;
	
	private final NodeInfo nodeInfo;

	public NavNetNodeInfo(NodeInfo nodeInfo) {
		// The file root is always passed as "/" instead of being read from the NodeInfo.
		super(nodeInfo.getName(), (byte) nodeInfo.getDeviceCode(), nodeInfo
				.getElectronicId(), nodeInfo.getSerialNumber(),
				"/",
				nodeInfo.getClockSpeed(), nodeInfo.getKeypadType(),
				nodeInfo.getRunLevel(),
				nodeInfo.getHardwareVersion(),
				nodeInfo.getConnected());

		this.nodeInfo = nodeInfo;

		setWirelessInfo(new NavNetWirelessInfo(nodeInfo));
		
		// Both flags come from the first two characters of the electronic ID read back from the
		// superclass. For example, an ID starting "0C" gives isCAS true and isNON_CAS false, "0E"
		// gives the reverse, and any other prefix leaves both false. An ID shorter than two
		// characters makes substring throw.
		setCAS(this.getElectronicId().substring(0,2).equals("0C"));
		setNON_CAS(this.getElectronicId().substring(0,2).equals("0E"));

		BatteryInfo nodeBatteryInfo = new BatteryInfo();
		nodeBatteryInfo.setCharging(nodeInfo.getCharging());
		nodeBatteryInfo.setRechargeableBatteryCapacity(nodeInfo.getRechargeableBatteryCapacity());
		nodeBatteryInfo.setRechargeableBatteryCharging(nodeInfo.getRechargeableBatteryCharging());
		nodeBatteryInfo.setBatteryLevel(nodeInfo.getBattery());
		setBatteryInfo(nodeBatteryInfo);


		NodeMemoryInfo nodeMemoryInfo = new NodeMemoryInfo();
		nodeMemoryInfo.setRam(nodeInfo.getRam());
		nodeMemoryInfo.setRamAvailable(nodeInfo.getRamAvailable());
		nodeMemoryInfo.setStorage(nodeInfo.getStorage());
		nodeMemoryInfo.setStorageAvailable(nodeInfo.getStorageAvailable());		
		setNodeMemoryInfo(nodeMemoryInfo);


		INodeFilesInfo nodeFilesInfo = new NodeFilesInfo(nodeInfo
				.getFileExtensions(), nodeInfo.getOsExtensions(),
				MAX_PATH_LENGTH, FOLDER_MAX_PATH_LENGTH);
		setNodeFilesInfo(nodeFilesInfo);

		INodeSWVersionsInfo nodeSWVersionsInfo = new NodeSWVersionsInfo(
				fromNavnetVersion(nodeInfo.getVersion()),
				fromNavnetVersion(nodeInfo.getBoot1Version()),
				fromNavnetVersion(nodeInfo.getBoot2Version()));
		setNodeSWVersionsInfo(nodeSWVersionsInfo);

		// NodeScreenInfo receives height before width, then bits per pixel.
		Rectangle nodeScreen = nodeInfo.getScreen(); 
		setNodeScreenInfo(new NodeScreenInfo(nodeScreen.getHeight(), nodeScreen.getWidth(), nodeScreen.getBitsPerPixel()));
		
		// Platform and DC info are set to null on purpose, so readers must handle their absence.
		setPlatformInfo(null);
		setNodeDCInfo(null);
	}

    public boolean isCAS() {	
		return isCAS;
	}

	public void setCAS(boolean isCAS) {
		this.isCAS = isCAS;
	}    
    
    public boolean isNON_CAS() {
		return isNON_CAS;
	}

	public void setNON_CAS(boolean isNON_CAS) {
		this.isNON_CAS = isNON_CAS;
	}

	public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

	/**
	 * A null NavNet version maps to null. Otherwise the third component is fixed at 0: major 5,
	 * minor 2, build 1234 becomes SoftwareVersion(5, 2, 0, 1234).
	 */
	private ISoftwareVersion fromNavnetVersion(Version navnetVersion) {
		ISoftwareVersion commproxyVersion = null;
		if (null != navnetVersion) {
			commproxyVersion = new SoftwareVersion(navnetVersion.getMajor(), navnetVersion.getMinor(), 0, navnetVersion.getBuild());
		}
		return commproxyVersion;
	}
}
