/*
 * Stand-in for the comm-proxy framework's NodeMemoryInfo: a handheld's memory and storage.
 */
package com.ti.et.education.commproxy.info;

import java.io.Serializable;

public class NodeMemoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ram;
	private long ramAvailable;
	private long storage;
	private long storageAvailable;

	/** @return the RAM in bytes */
	public long getRam() {
		return ram;
	}

	/** @param ram the RAM in bytes */
	public void setRam(final long ram) {
		this.ram = ram;
	}

	/** @return the free RAM in bytes */
	public long getRamAvailable() {
		return ramAvailable;
	}

	/** @param ramAvailable the free RAM in bytes */
	public void setRamAvailable(final long ramAvailable) {
		this.ramAvailable = ramAvailable;
	}

	/** @return the storage in bytes */
	public long getStorage() {
		return storage;
	}

	/** @param storage the storage in bytes */
	public void setStorage(final long storage) {
		this.storage = storage;
	}

	/** @return the free storage in bytes */
	public long getStorageAvailable() {
		return storageAvailable;
	}

	/** @param storageAvailable the free storage in bytes */
	public void setStorageAvailable(final long storageAvailable) {
		this.storageAvailable = storageAvailable;
	}
}
