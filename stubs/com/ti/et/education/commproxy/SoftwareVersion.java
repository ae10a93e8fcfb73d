/*
 * Stand-in for the comm-proxy framework's SoftwareVersion.
 */
package com.ti.et.education.commproxy;

import java.io.Serializable;

public class SoftwareVersion implements ISoftwareVersion, Serializable {

	private static final long serialVersionUID = 1L;

	private final int major;
	private final int build;

	/**
	 * @param major the major version
	 * @param minor the minor version, not kept: no caller reads it
	 * @param revision the revision, not kept: no caller reads it
	 * @param build the build number
	 */
	public SoftwareVersion(final int major, final int minor, final int revision, final int build) {
		this.major = major;
		this.build = build;
	}

	@Override
	public int getMajor() {
		return major;
	}

	@Override
	public int getBuild() {
		return build;
	}
}
