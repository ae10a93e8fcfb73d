/*
 * Stand-in for NavNet's NodeInfo: what a handheld reports about itself. NavNet.getNodeInfo copies
 * a simulated handheld's NodeInfo into the caller's.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

public class NodeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private short deviceCode;
	private String electronicId;
	private String serialNumber;
	private int clockSpeed;
	private int keypadType;
	private int runLevel;
	private long hardwareVersion;
	private int connected;
	private int cradleID;
	private int[] mac;
	private String ssid;
	private int wireless_type;
	private int cradleAttached;
	private int cradleType;
	private int cradleBatteryCapacity;
	private int cradleBatteryCharging;
	private int charging;
	private int battery;
	private int rechargeableBatteryCapacity;
	private int rechargeableBatteryCharging;
	private long ram;
	private long ramAvailable;
	private long storage;
	private long storageAvailable;
	private String fileExtensions;
	private String osExtensions;
	private Version version;
	private Version boot1Version;
	private Version boot2Version;
	private Rectangle screen;

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @param name the name */
	public void setName(final String name) {
		this.name = name;
	}

	/** @return the deviceCode */
	public short getDeviceCode() {
		return deviceCode;
	}

	/** @param deviceCode the deviceCode */
	public void setDeviceCode(final short deviceCode) {
		this.deviceCode = deviceCode;
	}

	/** @return the electronicId */
	public String getElectronicId() {
		return electronicId;
	}

	/** @param electronicId the electronicId */
	public void setElectronicId(final String electronicId) {
		this.electronicId = electronicId;
	}

	/** @return the serialNumber */
	public String getSerialNumber() {
		return serialNumber;
	}

	/** @param serialNumber the serialNumber */
	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/** @return the clockSpeed */
	public int getClockSpeed() {
		return clockSpeed;
	}

	/** @param clockSpeed the clockSpeed */
	public void setClockSpeed(final int clockSpeed) {
		this.clockSpeed = clockSpeed;
	}

	/** @return the keypadType */
	public int getKeypadType() {
		return keypadType;
	}

	/** @param keypadType the keypadType */
	public void setKeypadType(final int keypadType) {
		this.keypadType = keypadType;
	}

	/** @return the runLevel */
	public int getRunLevel() {
		return runLevel;
	}

	/** @param runLevel the runLevel */
	public void setRunLevel(final int runLevel) {
		this.runLevel = runLevel;
	}

	/** @return the hardwareVersion */
	public long getHardwareVersion() {
		return hardwareVersion;
	}

	/** @param hardwareVersion the hardwareVersion */
	public void setHardwareVersion(final long hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/** @return the connected */
	public int getConnected() {
		return connected;
	}

	/** @return the cradleID */
	public int getCradleID() {
		return cradleID;
	}

	/** @param cradleID the cradleID */
	public void setCradleID(final int cradleID) {
		this.cradleID = cradleID;
	}

	/** @return the mac */
	public int[] getMac() {
		return mac;
	}

	/** @return the ssid */
	public String getSsid() {
		return ssid;
	}

	/** @return the wireless_type */
	public int getWireless_type() {
		return wireless_type;
	}

	/** @return the cradleAttached */
	public int getCradleAttached() {
		return cradleAttached;
	}

	/** @param cradleAttached the cradleAttached */
	public void setCradleAttached(final int cradleAttached) {
		this.cradleAttached = cradleAttached;
	}

	/** @return the cradleType */
	public int getCradleType() {
		return cradleType;
	}

	/** @param cradleType the cradleType */
	public void setCradleType(final int cradleType) {
		this.cradleType = cradleType;
	}

	/** @param cradleBatteryCapacity the cradleBatteryCapacity */
	public void setCradleBatteryCapacity(final int cradleBatteryCapacity) {
		this.cradleBatteryCapacity = cradleBatteryCapacity;
	}

	/** @param cradleBatteryCharging the cradleBatteryCharging */
	public void setCradleBatteryCharging(final int cradleBatteryCharging) {
		this.cradleBatteryCharging = cradleBatteryCharging;
	}

	/** @return the charging */
	public int getCharging() {
		return charging;
	}

	/** @param charging the charging */
	public void setCharging(final int charging) {
		this.charging = charging;
	}

	/** @return the battery */
	public int getBattery() {
		return battery;
	}

	/** @param battery the battery */
	public void setBattery(final int battery) {
		this.battery = battery;
	}

	/** @return the rechargeableBatteryCapacity */
	public int getRechargeableBatteryCapacity() {
		return rechargeableBatteryCapacity;
	}

	/** @param rechargeableBatteryCapacity the rechargeableBatteryCapacity */
	public void setRechargeableBatteryCapacity(final int rechargeableBatteryCapacity) {
		this.rechargeableBatteryCapacity = rechargeableBatteryCapacity;
	}

	/** @return the rechargeableBatteryCharging */
	public int getRechargeableBatteryCharging() {
		return rechargeableBatteryCharging;
	}

	/** @param rechargeableBatteryCharging the rechargeableBatteryCharging */
	public void setRechargeableBatteryCharging(final int rechargeableBatteryCharging) {
		this.rechargeableBatteryCharging = rechargeableBatteryCharging;
	}

	/** @return the ram */
	public long getRam() {
		return ram;
	}

	/** @param ram the ram */
	public void setRam(final long ram) {
		this.ram = ram;
	}

	/** @return the ramAvailable */
	public long getRamAvailable() {
		return ramAvailable;
	}

	/** @param ramAvailable the ramAvailable */
	public void setRamAvailable(final long ramAvailable) {
		this.ramAvailable = ramAvailable;
	}

	/** @return the storage */
	public long getStorage() {
		return storage;
	}

	/** @param storage the storage */
	public void setStorage(final long storage) {
		this.storage = storage;
	}

	/** @return the storageAvailable */
	public long getStorageAvailable() {
		return storageAvailable;
	}

	/** @param storageAvailable the storageAvailable */
	public void setStorageAvailable(final long storageAvailable) {
		this.storageAvailable = storageAvailable;
	}

	/** @return the fileExtensions */
	public String getFileExtensions() {
		return fileExtensions;
	}

	/** @param fileExtensions the fileExtensions */
	public void setFileExtensions(final String fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	/** @return the osExtensions */
	public String getOsExtensions() {
		return osExtensions;
	}

	/** @param osExtensions the osExtensions */
	public void setOsExtensions(final String osExtensions) {
		this.osExtensions = osExtensions;
	}

	/** @return the version */
	public Version getVersion() {
		return version;
	}

	/** @param version the version */
	public void setVersion(final Version version) {
		this.version = version;
	}

	/** @return the boot1Version */
	public Version getBoot1Version() {
		return boot1Version;
	}

	/** @param boot1Version the boot1Version */
	public void setBoot1Version(final Version boot1Version) {
		this.boot1Version = boot1Version;
	}

	/** @return the boot2Version */
	public Version getBoot2Version() {
		return boot2Version;
	}

	/** @param boot2Version the boot2Version */
	public void setBoot2Version(final Version boot2Version) {
		this.boot2Version = boot2Version;
	}

	/** @return the screen */
	public Rectangle getScreen() {
		return screen;
	}

	/** @param screen the screen */
	public void setScreen(final Rectangle screen) {
		this.screen = screen;
	}

	/**
	 * Copies every value of another NodeInfo into this one.
	 */
	void copyFrom(final NodeInfo other) {
		name = other.name;
		deviceCode = other.deviceCode;
		electronicId = other.electronicId;
		serialNumber = other.serialNumber;
		clockSpeed = other.clockSpeed;
		keypadType = other.keypadType;
		runLevel = other.runLevel;
		hardwareVersion = other.hardwareVersion;
		connected = other.connected;
		cradleID = other.cradleID;
		mac = other.mac;
		ssid = other.ssid;
		wireless_type = other.wireless_type;
		cradleAttached = other.cradleAttached;
		cradleType = other.cradleType;
		cradleBatteryCapacity = other.cradleBatteryCapacity;
		cradleBatteryCharging = other.cradleBatteryCharging;
		charging = other.charging;
		battery = other.battery;
		rechargeableBatteryCapacity = other.rechargeableBatteryCapacity;
		rechargeableBatteryCharging = other.rechargeableBatteryCharging;
		ram = other.ram;
		ramAvailable = other.ramAvailable;
		storage = other.storage;
		storageAvailable = other.storageAvailable;
		fileExtensions = other.fileExtensions;
		osExtensions = other.osExtensions;
		version = other.version;
		boot1Version = other.boot1Version;
		boot2Version = other.boot2Version;
		screen = other.screen;
	}
}
