/*
 * Stand-in for NavNet's Version: a software version of a handheld.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private int major;
	private int minor;
	private int build;

	/** @return the major version */
	public int getMajor() {
		return major;
	}

	/** @param major the major version */
	public void setMajor(final int major) {
		this.major = major;
	}

	/** @return the minor version */
	public int getMinor() {
		return minor;
	}

	/** @return the build number */
	public int getBuild() {
		return build;
	}

	/** @param build the build number */
	public void setBuild(final int build) {
		this.build = build;
	}
}
