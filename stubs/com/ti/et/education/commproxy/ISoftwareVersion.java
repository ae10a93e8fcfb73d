/*
 * Stand-in for the comm-proxy framework's ISoftwareVersion.
 */
package com.ti.et.education.commproxy;

public interface ISoftwareVersion {

	/** @return the major version */
	int getMajor();

	/** @return the build number */
	int getBuild();
}
