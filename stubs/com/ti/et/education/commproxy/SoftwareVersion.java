/*
 * Stand-in for the comm-proxy framework's SoftwareVersion.
 */
package com.ti.et.education.commproxy;

import java.io.Serializable;

public class SoftwareVersion implements ISoftwareVersion, Serializable {

	private static final long serialVersionUID = 1L;

	private final int major;
	private final int minor;
	private final int revision;
	private final int build;

	/**
	 * @param major the major version
	 * @param minor the minor version
	 * @param revision the revision
	 * @param build the build number
	 */
	public SoftwareVersion(final int major, final int minor, final int revision, final int build) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
	}

	@Override
	public int getMajor() {
		return major;
	}

	@Override
	public int getMinor() {
		return minor;
	}

	@Override
	public int getRevision() {
		return revision;
	}

	@Override
	public int getBuild() {
		return build;
	}
}
