/*
 * Stand-in for the comm-proxy framework's NodeSWVersionsInfo.
 */
package com.ti.et.education.commproxy.info;

import com.ti.et.education.commproxy.ISoftwareVersion;

import java.io.Serializable;

public class NodeSWVersionsInfo implements INodeSWVersionsInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final ISoftwareVersion version;
	private final ISoftwareVersion boot1Version;
	private final ISoftwareVersion boot2Version;

	/**
	 * @param version the OS version
	 * @param boot1Version the first boot loader's version
	 * @param boot2Version the second boot loader's version
	 */
	public NodeSWVersionsInfo(final ISoftwareVersion version, final ISoftwareVersion boot1Version, final ISoftwareVersion boot2Version) {
		this.version = version;
		this.boot1Version = boot1Version;
		this.boot2Version = boot2Version;
	}

	@Override
	public ISoftwareVersion getVersion() {
		return version;
	}

	@Override
	public ISoftwareVersion getBoot1Version() {
		return boot1Version;
	}

	@Override
	public ISoftwareVersion getBoot2Version() {
		return boot2Version;
	}
}
