/*
 * Stand-in for the comm-proxy framework's CommProxy: the API a host calls to reach the
 * handhelds, with the listener lists and helpers every proxy shares.
 */
package com.ti.et.education.commproxy;

import com.ti.eps.navnet.Rectangle;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CommProxy {

	/**
	 * Held while connection events are started and while listeners are added.
	 */
	protected final Object notificationThreadLock = new Object();

	/**
	 * The listeners that hear handhelds attach and detach.
	 */
	protected final List<INodeConnectionListener> nodeConnectionListenerList = new CopyOnWriteArrayList<INodeConnectionListener>();

	private final List<INodeRequestListener> nodeRequestListenerList = new CopyOnWriteArrayList<INodeRequestListener>();

	private final List<IResponseListener> responseListenerList = new CopyOnWriteArrayList<IResponseListener>();

	/**
	 * @return false for null and for a listener already added
	 */
	protected boolean validateListener(final INodeConnectionListener listener) {
		return listener != null && !nodeConnectionListenerList.contains(listener);
	}

	/**
	 * Tells every connection listener that a handheld attached.
	 */
	protected void fireNodeConnected(final INodeID nodeID) {
		for (final INodeConnectionListener listener : nodeConnectionListenerList) {
			listener.nodeConnected(nodeID);
		}
	}

	/**
	 * Tells every connection listener that a handheld detached.
	 */
	protected void fireNodeDisconnected(final INodeID nodeID) {
		for (final INodeConnectionListener listener : nodeConnectionListenerList) {
			listener.nodeDisconnected(nodeID);
		}
	}

	/**
	 * @param listener hears the requests of handhelds
	 */
	public void addNodeRequestListener(final INodeRequestListener listener) {
		nodeRequestListenerList.add(listener);
	}

	/**
	 * Hands a handheld's request to every request listener.
	 */
	protected void fireNodeRequestEvent(final NodeRequestEvent event) {
		for (final INodeRequestListener listener : nodeRequestListenerList) {
			listener.nodeRequest(event);
		}
	}

	/**
	 * @param listener hears poll responses
	 */
	public void addResponseListener(final IResponseListener listener) {
		responseListenerList.add(listener);
	}

	/**
	 * Hands a response still being worked on to every response listener.
	 */
	protected void fireResponseChange(final INodeID nodeID, final String guid, final String response) {
		for (final IResponseListener listener : responseListenerList) {
			listener.responseChange(nodeID, guid, response);
		}
	}

	/**
	 * Hands a submitted response to every response listener.
	 */
	protected void fireResponseSubmit(final INodeID nodeID, final String guid, final String response) {
		for (final IResponseListener listener : responseListenerList) {
			listener.responseSubmit(nodeID, guid, response);
		}
	}

	/**
	 * @return the root of a handheld's storage
	 */
	public String getDefaultRoot() {
		return "/";
	}

	/**
	 * @return the separator of a handheld's paths
	 */
	public String getDefaultFileSeparator() {
		return "/";
	}

	/**
	 * Deletes everything under the root but the exempt paths, emptying each folder before it is
	 * removed; a folder that holds an exempt path is emptied of the rest and kept.
	 *
	 * @param nodeID the handheld
	 * @param exempt the full paths to keep
	 */
	public void deleteAllFilesFromNode(final INodeID nodeID, final List<String> exempt) throws NodeNotResponsiveException, NodeCommException {
		deleteFolderContents(nodeID, getDefaultRoot(), exempt);
	}

	private void deleteFolderContents(final INodeID nodeID, final String folder, final List<String> exempt)
			throws NodeNotResponsiveException, NodeCommException {
		final String[] children = listChildren(nodeID, folder);
		if (children == null) {
			return;
		}
		for (final String child : children) {
			final String path = folder.endsWith(getDefaultFileSeparator()) ? folder + child : folder + getDefaultFileSeparator() + child;
			if (exempt.contains(path)) {
				continue;
			}
			if (isFolder(nodeID, path)) {
				deleteFolderContents(nodeID, path, exempt);
				final String inside = path + getDefaultFileSeparator();
				if (exempt.stream().anyMatch(kept -> kept.startsWith(inside))) {
					// A folder that holds an exempt path keeps it and stays.
					continue;
				}
			}
			deleteFileFromNode(nodeID, path);
		}
	}

	// The operations each proxy implements; NavNetCommProxy documents each of them.

	public abstract void addNodeConnectionListener(INodeConnectionListener listener);

	public abstract INodeID[] getConnectedNodes();

	public abstract boolean isConnected(INodeID nodeID);

	public abstract INodeInfo getNodeInfo(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	public abstract void startClassSession(IAuthenticator authenticator);

	public abstract void endClassSession();

	public abstract int stopSyncService();

	public abstract void sendPendingQueuedItemsNotification(INodeID nodeID);

	public abstract void sendQueueEmptyNotification(INodeID nodeID) throws NodeNotResponsiveException;

	public abstract void releaseConnection(INodeID nodeID);

	public abstract void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath) throws NodeNotResponsiveException, NodeCommException;

	public abstract void sendFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener listener)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void sendQPFileToNode(INodeID nodeID, String sourceFilePath, String destFilePath, boolean resubmit, boolean allowDocAccess,
			int quickPollID) throws NodeNotResponsiveException, NodeCommException;

	public abstract void sendFile(INodeID nodeID, String srcFullPath, String destFullPath, IProgressListener status)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void receiveFileFromNode(INodeID nodeID, String sourceFilePath, String destFilePath)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void receiveFileFromNodeProgress(INodeID nodeID, String sourceFilePath, String destFilePath, IProgressListener listener)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void getFile(INodeID nodeID, String srcFullPath, String destFullPath, IProgressListener status)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void copyFile(INodeID nodeID, String srcFullPath, String destFullPath, IProgressListener status)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void mkDir(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	public abstract void mkDirs(INodeID nodeID, String folderPath) throws NodeNotResponsiveException, NodeCommException;

	public abstract void validateFolderStructureOnNode(INodeID nodeID, String folderPath) throws NodeNotResponsiveException, NodeCommException;

	public abstract void rename(INodeID nodeID, String fullPath, String newName, String newName2Use)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void rmDir(INodeID nodeID, String dirFullPath) throws NodeNotResponsiveException, NodeCommException;

	public abstract void deleteFileFromNode(INodeID nodeID, String filePath) throws NodeNotResponsiveException, NodeCommException;

	public abstract void deleteFileFromNodeProgress(INodeID nodeID, String filePath, IProgressListener listener)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract void deleteAllFilesFromNode(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	public abstract boolean doesPathExist(INodeID nodeID, String path) throws NodeNotResponsiveException;

	public abstract boolean isFile(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	public abstract boolean isFolder(INodeID nodeID, String path) throws NodeNotResponsiveException, NodeCommException;

	public abstract int isFolderPath(INodeID nodeID, String path) throws NodeNotResponsiveException;

	public abstract Object getFileAttributes(INodeID nodeID, String fullPath) throws NodeNotResponsiveException, NodeCommException;

	public abstract Vector<?> enumDirectory(INodeID nodeID, String folderPath) throws NodeNotResponsiveException, NodeCommException;

	public abstract String[] listChildren(INodeID nodeID, String folderName) throws NodeNotResponsiveException, NodeCommException;

	public abstract void installOS(INodeID nodeID, String osFileFullPath, IProgressListener status) throws NodeNotResponsiveException, NodeCommException;

	public abstract void installDictionary(INodeID nodeID, String osFileFullPath, IProgressListener status)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract byte[] getDeviceDisplayDataArray(INodeID nodeID, int size, IProgressListener status, Rectangle rectangle)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract ICommproxyNodeScreen getScreen(INodeID nodeID, boolean wholeScreen) throws NodeNotResponsiveException;

	public abstract void sendEventToNode(INodeID nodeID, IEvent event) throws NodeNotResponsiveException, NodeCommException;

	public abstract void sendSessionEndMessage(INodeID nodeID);

	public abstract void updateTransferState(INodeID nodeID, int state) throws NodeNotResponsiveException;

	public abstract void identifyNode(INodeID nodeID, boolean state) throws NodeNotResponsiveException, NodeCommException;

	public abstract void startQuickPoll(INodeID nodeID, boolean resubmit, boolean allowDocAccess, int quickPollID) throws NodeNotResponsiveException;

	public abstract void stopQuickPoll(INodeID nodeID) throws NodeNotResponsiveException;

	public abstract void startMonitoring(INodeID nodeID) throws NodeNotResponsiveException;

	public abstract void stopMonitoring(INodeID nodeID) throws NodeNotResponsiveException;

	public abstract void pauseNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	public abstract void resumeNodes(INodeID nodeID) throws NodeCommException, NodeNotResponsiveException;

	public abstract void sendNetworkNameToNode(INodeID nodeID, String networkName) throws NodeNotResponsiveException;

	public abstract void clearNetworkNameFromNode(INodeID nodeID) throws NodeNotResponsiveException;

	public abstract int login(INodeID nodeID, String username, String password) throws NodeNotResponsiveException, NodeCommException;

	public abstract void logout(INodeID nodeID) throws NodeNotResponsiveException, NodeCommException;

	public abstract void reportResponseChange(INodeID nodeID, String guid, String response, boolean finalResponse)
			throws NodeNotResponsiveException, NodeCommException;

	public abstract byte[] getSupportedNodesTypeCodes();

	public abstract String getUserDataPath(INodeID nodeID);

	public abstract boolean isDeviceStillResponsive(INodeID nodeID);

	public abstract void shutdown();

	public abstract void generateControlKeys();

	public abstract void generateConnectionEvent(INodeID nodeID);

	public abstract void generateDisconnectionEvent(INodeID nodeID);

	public abstract void generateLoginEvent(INodeID nodeID);
}
