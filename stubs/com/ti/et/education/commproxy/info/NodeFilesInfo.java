/*
 * Stand-in for the comm-proxy framework's NodeFilesInfo.
 */
package com.ti.et.education.commproxy.info;

import java.io.Serializable;

public class NodeFilesInfo implements INodeFilesInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String fileExtensions;
	private final String osExtensions;

	/**
	 * @param fileExtensions the document extensions
	 * @param osExtensions the OS extensions, separated by commas
	 * @param maxPathLength the longest path, not kept: no caller reads it
	 * @param folderMaxPathLength the longest folder path, not kept: no caller reads it
	 */
	public NodeFilesInfo(final String fileExtensions, final String osExtensions, final int maxPathLength, final int folderMaxPathLength) {
		this.fileExtensions = fileExtensions;
		this.osExtensions = osExtensions;
	}

	@Override
	public String getFileExtensions() {
		return fileExtensions;
	}

	/**
	 * ".tco,.tcc" gives {".tco", ".tcc"}; none gives an empty array.
	 */
	@Override
	public String[] getOsExtensions() {
		if (osExtensions == null || osExtensions.isEmpty()) {
			return new String[0];
		}
		return osExtensions.split(",");
	}
}
