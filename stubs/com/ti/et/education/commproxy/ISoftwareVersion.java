/*
 * Stand-in for the comm-proxy framework's ISoftwareVersion.
 */
package com.ti.et.education.commproxy;

public interface ISoftwareVersion {

	/** @return the major version */
	int getMajor();

	/** @return the minor version */
	int getMinor();

	/** @return the revision */
	int getRevision();

	/** @return the build number */
	int getBuild();
}
