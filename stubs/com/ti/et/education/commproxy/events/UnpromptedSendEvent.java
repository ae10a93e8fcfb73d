/*
 * Stand-in for the comm-proxy framework's UnpromptedSendEvent: a handheld sent the host a file.
 */
package com.ti.et.education.commproxy.events;

import com.ti.et.education.commproxy.INodeID;

public class UnpromptedSendEvent extends NodeRequestEvent {

	private final String originalFileName;
	private final String actualFilePath;

	/**
	 * @param nodeID the handheld that sent the file
	 * @param originalFolderName the folder the file arrived in, not kept: no caller reads it
	 * @param originalFileName the file's name
	 * @param actualFilePath the host's copy of the file
	 */
	public UnpromptedSendEvent(final INodeID nodeID, final String originalFolderName, final String originalFileName,
			final String actualFilePath) {
		super(nodeID);
		this.originalFileName = originalFileName;
		this.actualFilePath = actualFilePath;
	}

	/** @return the file's name */
	public String getOriginalFileName() {
		return originalFileName;
	}

	/** @return the host's copy of the file */
	public String getActualFilePath() {
		return actualFilePath;
	}
}
