package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.ConnectionHandle;
import com.ti.eps.navnet.Context;
import com.ti.eps.navnet.FileAttributes;
import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.LoginCallbackListener;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.NodeNotificationListener;
import com.ti.eps.navnet.OpHandle;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.ServiceCallbackListener;
import com.ti.eps.navnet.SyncCallbackListener;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.CommProxy;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.ICommproxyNodeScreen;
import com.ti.et.education.commproxy.IEvent;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.IProgressListener;
import com.ti.et.education.commproxy.IStatisticalObject;
import com.ti.et.education.commproxy.NspireVirtualKeyStroke;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.events.ProcessQueueEvent;
import com.ti.et.education.commproxy.events.UnpromptedSendEvent;
import com.ti.et.education.commproxy.exceptions.BatteryException;
import com.ti.et.education.commproxy.exceptions.BusyException;
import com.ti.et.education.commproxy.exceptions.DataCorruptedException;
import com.ti.et.education.commproxy.exceptions.DataSizeExceededException;
import com.ti.et.education.commproxy.exceptions.DestFileNotAccessibleException;
import com.ti.et.education.commproxy.exceptions.DestFileNotFoundException;
import com.ti.et.education.commproxy.exceptions.DestInvalidFileException;
import com.ti.et.education.commproxy.exceptions.DeviceFileException;
import com.ti.et.education.commproxy.exceptions.DirNotEmptyException;
import com.ti.et.education.commproxy.exceptions.EnumDoneException;
import com.ti.et.education.commproxy.exceptions.FileNotAccessibleException;
import com.ti.et.education.commproxy.exceptions.FileNotFoundInNodeException;
import com.ti.et.education.commproxy.exceptions.FileTypeException;
import com.ti.et.education.commproxy.exceptions.FolderDepthException;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.IllegalArgumentInNodeException;
import com.ti.et.education.commproxy.exceptions.IllegalCharInNameException;
import com.ti.et.education.commproxy.exceptions.IncompleteTransactionException;
import com.ti.et.education.commproxy.exceptions.InvalidConnectionException;
import com.ti.et.education.commproxy.exceptions.InvalidFileException;
import com.ti.et.education.commproxy.exceptions.InvalidNodeHandleException;
import com.ti.et.education.commproxy.exceptions.InvalidPortException;
import com.ti.et.education.commproxy.exceptions.InvalidSessionException;
import com.ti.et.education.commproxy.exceptions.InvalidStateException;
import com.ti.et.education.commproxy.exceptions.LoginException;
import com.ti.et.education.commproxy.exceptions.MultipleCallsDifferentProcessException;
import com.ti.et.education.commproxy.exceptions.MultipleCallsException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;
import com.ti.et.education.commproxy.exceptions.NodeUnresponsibleException;
import com.ti.et.education.commproxy.exceptions.NotSupportedException;
import com.ti.et.education.commproxy.exceptions.NotSuscribedException;
import com.ti.et.education.commproxy.exceptions.OperationCancelledException;
import com.ti.et.education.commproxy.exceptions.OutMemoryException;
import com.ti.et.education.commproxy.exceptions.PathExistsException;
import com.ti.et.education.commproxy.exceptions.PathNameTooLongException;
import com.ti.et.education.commproxy.exceptions.ProtocolException;
import com.ti.et.education.commproxy.exceptions.StorageFullException;
import com.ti.et.education.commproxy.exceptions.UnknownException;
import com.ti.et.education.commproxy.exceptions.VersionException;
import com.ti.et.education.commproxy.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class that encapsulate NavNet Java layer.
 *
 */
public class NavNetCommProxy extends CommProxy {

    /**
     * getSupportedNodesTypeCodes returns this array itself, so a caller that writes into it
     * changes it for every later caller. Every code in COLOR_TYPES is also listed here.
     */
    public static final byte[] SUPPORTED_NODES_TYPE = { 30, 14, 31, 15, 32, 16, 13 };

    /**
     * Shared instance of CommProxy.
     */
    private static NavNetCommProxy instance;

    /**
     *
     * @param appName - application name. If null, a default name is used instead.
     * @param navnetLogsFolderPath - folder for navnet logs. If null, user.dir is used
     *            instead.
     * @param navnetLogLevel - NavNet log level.
     * @param consoleLogLevel - Java console log level.
     * @param jrePath - JRE bin path. If null, the bin folder of java.home is used instead.
     * @param extraArgs - additional command line arguments for NavNet.
     *
     * @return the singleton instance of NavNetCommProxy.
     * @throws NavNetInitException
     * @throws IllegalStateException - when this function is called more than once.
     */
    public static synchronized NavNetCommProxy init(final String appName, 
                                                    final String navnetLogsFolderPath,
                                                    final int navnetLogLevel, 
                                                    final int consoleLogLevel, 
                                                    final String jrePath, 
                                                    final String extraArgs)
        throws NavNetInitException {
        // One-shot: a second call throws even with different arguments, and even after shutdown.
        // Being static synchronized, concurrent callers cannot both construct an instance.
        if (null != instance)
            throw new IllegalStateException("NavNetCommProxy was already initialized ...");

        final String appName2Use = null != appName ? appName : "NavnetCommproxyApp";
        final String navnetLogsFolderPath2Use = null != navnetLogsFolderPath ? navnetLogsFolderPath : System.getProperty("user.dir");
        final java.io.File navnetLogFile = new java.io.File(navnetLogsFolderPath2Use, "navnetlog.log");
        final String navnetLogFilePath = navnetLogFile.getAbsolutePath();
        final String jrePath2Use = null != jrePath ? jrePath : System.getProperty("java.home") + java.io.File.separator + "bin";
        final String extraArgs2Use = null != extraArgs ? extraArgs : "";

        StringBuffer cmdLineArgs = new StringBuffer();

        // With console level 3, NavNet level 5 and the default paths, the result reads -c 3 -d 5
        // -l "<logs>/navnetlog.log" -r "<java.home>/bin", followed by extraArgs unchanged.
        addArgument2CmdLineArgs(cmdLineArgs, "-c", Integer.toString(consoleLogLevel));
        addArgument2CmdLineArgs(cmdLineArgs, "-d", Integer.toString(navnetLogLevel));
        addArgument2CmdLineArgs(cmdLineArgs, "-l", addQuotes2Path(navnetLogFilePath));
        addArgument2CmdLineArgs(cmdLineArgs, "-r", addQuotes2Path(jrePath2Use));
        addArgument2CmdLineArgs(cmdLineArgs, "", extraArgs2Use);

        // Assigned only after the constructor succeeds. If it throws NavNetInitException, instance
        // stays null and init can be called again.
        NavNetCommProxy.instance = new NavNetCommProxy(appName2Use, cmdLineArgs.toString());
        return NavNetCommProxy.instance;
    }

    /**
     * @return the singleton instance of NavNetCommProxy.
     * @throws IllegalStateException - when this method is called before NavNetCommProxy.init(...)
     */
    public static synchronized NavNetCommProxy getInstance() {
        if (null == instance)
            throw new IllegalStateException(" NavNetCommProxy needs to be initialized first prior to this call.");
        return instance;
    }

    /**
     * Null is treated as empty, and an empty key or value is left out. A key with an empty value
     * is appended alone, and extraArgs go in with an empty key. A space is added only when the
     * buffer already holds text, so the result never starts with a space.
     */
    private static void addArgument2CmdLineArgs(StringBuffer cmdLineArgs, String commandKey, String commandValue) {

        if (null == commandKey)
            commandKey = "";
        if (null == commandValue)
            commandValue = "";

        boolean isCommandKeyValid = !commandKey.isEmpty();
        boolean isCommandValueValid = !commandValue.isEmpty();

        if (isCommandKeyValid) {
            if (cmdLineArgs.length() > 0)
                cmdLineArgs.append(" ");
            cmdLineArgs.append(commandKey);
        }

        if (isCommandValueValid) {
            if (cmdLineArgs.length() > 0)
                cmdLineArgs.append(" ");
            cmdLineArgs.append(commandValue);
        }
    }

    /**
     * Quoted so that paths with spaces stay one argument; the path itself is used unchanged.
     */
    private static String addQuotes2Path(String path) {
        return "\"" + path + "\"";
    }

    private static final Logger LOGGER = Logger.getLogger("NavnetCommProxy");

    /**
     * Devices with a lower major version get the single-level folder rule in
     * validateFolderStructureOnNode.
     */
    public static final int IRIS_DEVICE_MAJOR_BUILD_NUMBER = 2;

    /**
     * Older devices need exactly this many folder levels, no more and no fewer.
     */
    private static final int IRIS_NESTED_FOLDER_LEVEL = 1;

    /**
     * Values written into the userType box in loginAction.
     */
    private static final int USERTYPE_STUDENT = 2;
    private static final int USERTYPE_TEACHER = 1;

    /**
     * Map from NodeID handle to the node info for that node.
     */

    private final Map<INodeID, INodeInfo> deviceInfoMap = Collections.synchronizedMap(new Hashtable<INodeID, INodeInfo>());

    /**
     * Map from node handle to connection handle that is connected to the node's sync service.
     */

    private final Map<NodeHandle, ConnectionHandle> node2SyncConnection = Collections.synchronizedMap(new Hashtable<NodeHandle, ConnectionHandle>());

    /**
     * The nodes currently attached to the server.
     */
    private final NodeMap nodes = new NodeMap();

    /**
     * Pause between getNodeInfo retries in stubbornGetNodeInfo.
     */
    private static final int NODEINFO_SLEEP = 200;

    private static final int MESSAGE_LENGTH = 2048;

    /**
     * Sent as the whole one-byte body by sendSessionEndMessage.
     */
    private static final int MSG_END_SESSION = 50;

    private static final String DEVELOPER_UNIT_FOLDER = "Developer Unit";

    /**
     * Location where the handler puts the incoming files.
     */

    private final File incommingRoot;

    /**
     * An empty folder that is used to detect when a node's queue is empty.
     */

    private File emptyOutgoingRoot = null;

    /**
     * True if the sync service is currently started.
     */
    static boolean syncServiceStarted = false;

    private boolean shutdownCalled = false;

    /**
     * Volatile because stopLoginService changes it without holding the proxy lock that
     * startLoginService and shutdown use.
     */
    private volatile boolean loginServiceStarted = false;

    /**
     * The maximum length for a path or file name on the HH.
     */
    protected final int MAX_NAME_LENGTH = 512;

    private static final int MAX_PROGRESS = 100;

    /**
     * NavNet progress is complete at this value. It is scaled to percent as progress × 100 /
     * 10000, so 7500 is reported as 75.
     */
    private static final int TOTAL_PROGRESS = 10000;

    /**
     * Class authenticator. When null, no session has been started.
     */
    private IAuthenticator authenticator;

    static final int AND_OPERAND_FF = 0xFF;

    static final int BITS_PER_BYTES = 8;

    static final int NIBBLE_SIZE = 4;

    public static final int NSPIRE_WIDTH = 320;
    public static final int NSPIRE_HEIGHT = 240;
    public static final int LEGACY_WIDTH = 96;
    public static final int LEGACY_HEIGHT = 64;

    /**
     * Used to turn the install space deficit into kilobytes, and as the name buffer size in
     * listChildren.
     */
    private static final int KILOBYTE = 1024;

    private static final int KILOBYTES_PER_THREAD = 256;

    /**
     * Constructor
     */

    public NavNetCommProxy() {
        // Only incommingRoot is set here. NavNet is not initialized, emptyOutgoingRoot stays null,
        // and no demo ids or pool are generated, so the sync service and demo methods depend on
        // the protected constructor.
        incommingRoot = new File("");
    }

    /**
     * Constructor
     *
     * @throws NavNetInitException
     */

    protected NavNetCommProxy(final String appName, final String cmdLineArgs) throws NavNetInitException {
        int result = 1;

        // Initialize Nav Net - NodeListener is a callback that notifies when a Node is connected or disconnected
        LOGGER.log(Level.INFO, "Calling NavNet.init( " + cmdLineArgs + " )");
        // 1 is success. -287 is also accepted; getNavnetMsg maps it to Error.MultipleCall. -288,
        // mapped there to Error.MultipleCallDifferentProcess, is reported as an incompatible
        // version already running. Any other code is reported as the server failing to start.
        result = NavNet.init(cmdLineArgs);

        if ((result != 1) && (result != -287)) {
            NavNetInitExceptionCause cause = NavNetInitExceptionCause.NAVNET_LIB_UNABLE_TO_START_SERVER;
            if (result == -288) {
                cause = NavNetInitExceptionCause.NAVNET_LIB_INCOMPATIBLE_VERSION_RUNNING;
            }
            NavNetInitException initException = new NavNetInitException(cause);
            LOGGER.severe("NavNet.init failed with return code: " + result);
            throw initException;
        }

        LOGGER.fine("NavNet.init returned with result=" + result);

        // register notify callback
        LOGGER.fine("Calling NavNet.registerNotifyCallback");
        NavNet.registerNotifyCallback(new NodeListener());
        LOGGER.fine("NavNet.registerNotifyCallback returned");

        // Find temp directory.
        File dummyFile = null;
        try {
            // The temp file serves only to find the default temporary-file directory, which is its
            // parent. It is deleted on exit.
            dummyFile = File.createTempFile("ClassLink", "tmp");
        } catch (final IOException ioe) {
            LOGGER.severe("Could not create temp file.  Sync service handler has nowhere to put incomming files.");
            throw new NavNetInitException(NavNetInitExceptionCause.TMP_FOLDER_NOT_ACCESSIBLE);
        }
        dummyFile.deleteOnExit();

        // With appName "NavnetCommproxyApp", the folders become NavnetCommproxyAppIncomming and
        // NavnetCommproxyAppEmptyDir in the temp directory.
        final String prefix = (null == appName) ? "" : appName;

        // Create the incomming root directory.
        incommingRoot = new File(dummyFile.getParentFile(), prefix + "Incomming");
        // The mkdir result is ignored. An existing folder is reused, along with whatever it still
        // holds.
        incommingRoot.mkdir();

        emptyOutgoingRoot = new File(dummyFile.getParentFile(), prefix + "EmptyDir");
        // Nothing in this class writes into this folder. Its field comment relies on it staying
        // empty.
        emptyOutgoingRoot.mkdir();

        // Order matters: generateDummyPool reads dummyIds by position and needs all 60 ids in
        // place first. The field initializers for both collections have already run before this
        // constructor body.
        generateDummyIds();
        generateDummyPool();
    }

    /**
     * Start the NavNet login service if it is not currently started. The login service receives
     * notification when a HH attempts to log in to the classroom.
     *
     * @return 1 if successful. Zero or negative number if error.
     * @see com.ti.et.education.commproxy.IAuthenticator
     */

    public synchronized int startLoginService() {
        // Start the login service.
        LOGGER.info("Calling NavNet.loginServiceStart");
        int result = 1;
        // When the service is already running this returns 1 without calling NavNet. The flag is
        // set only on a positive result, so a failed start can be retried.
        if (!loginServiceStarted) {
            result = NavNet.loginServiceStart(new NavNetLoginCallbackListener());
            if (result <= 0) {
                LOGGER.severe("NavNet.loginServiceStart failed with return code: " + result);
            } else {
                LOGGER.info("NavNet.loginServiceStart succeeded. Returned result = " + result);
                loginServiceStarted = true;
            }
        }
        return result;
    }

    /**
     * Start the NavNet sync service if it is not currently started. The sync service receives
     * notification when a HH is to send a file to the admin unit. The file will be placed in the
     * incoming directory.
     *
     * @return 1 if successful. Negative number if error.
     */

    public synchronized int startSyncService() {
        // Ensure that the service is not already started.

        if (syncServiceStarted)
            return 1;

        int result = 1;
        // Start the sync service.
        LOGGER.fine("Calling NavNet.syncServiceStart");

        SyncListener syncListener = new SyncListener();
        // Only a negative result counts as failure here, while startLoginService also treats 0 as
        // failure. The flag is static, so it is shared by every instance.
        if ((result = NavNet.syncServiceStart(0, incommingRoot.getAbsolutePath(), emptyOutgoingRoot.getAbsolutePath(), syncListener)) < 0) {
            LOGGER.severe("NavNet.syncServiceStart failed with return code: " + result);
        } else {
            syncServiceStarted = true;
            LOGGER.fine("NavNet.syncServiceStart returned with result=" + result);
        }
        return result;
    }

    @Override
    public int stopSyncService() {
        // Does nothing and reports success; syncServiceStarted stays true.
        return 1;
    }

    private Queue<NodeNotificationEvent> nodeNotificationQueue = new LinkedList<NodeNotificationEvent>();

    /**
     * Event code for a node attach. Any code other than this and LOGIN_EVENT is handled as a
     * detach.
     */
    private static final int ADD_EVENT = 1;

    /**
     * Not sent by NavNet's notify callback; NavNetLoginCallbackListener creates events with this
     * code itself.
     */
    private static final int LOGIN_EVENT = 3;

    private List<NodeNotificationEvent> nodesOnTime = Collections.synchronizedList(new ArrayList<NodeNotificationEvent>());

    NodeNotificationEvent notificationEvent;

    NodeNotificationEvent validateNode;

    private class NodeNotificationEvent {

        private NodeHandle node;

        private int event;

        public NodeNotificationEvent(final NodeHandle node, final int event) {
            this.node = node;
            this.event = event;
        }

        public NodeHandle getNodeHandle() {
            return node;
        }

        public int getEvent() {
            return event;
        }

    }

    /**
     * Maps each node handle to the ConnectionThread currently handling it, so later events for
     * that handle can wait for it.
     */
    private final Map<NodeHandle, Thread> connectionsThreadMap = Collections.synchronizedMap(new Hashtable<NodeHandle, Thread>());

    /**
     * Holds only the most recent joining thread. A second thread that starts joining overwrites
     * it. Whichever join ends first sets it back to null.
     */
    private ConnectionThread joinedThread;

    /**
     * Constants.
     */
    private static final int IS_FOLDER = 1;
    private static final int IS_FILE = 2;

    class ConnectionThread extends Thread {

        private NodeNotificationEvent notificationEvent;

        private LoginObject loginObject;

        private int loginResult;

        public ConnectionThread(final NodeNotificationEvent notificationEvent) {
            // A null group places the thread in the current thread's group. A null Runnable makes
            // Thread run this subclass's run method. The last argument asks for a 256 KB stack,
            // which the JVM may treat only as a hint.
            super(null, null, "ConnectionThread", KILOBYTES_PER_THREAD * KILOBYTE);
            this.notificationEvent = notificationEvent;
        }

        public NodeHandle getJoinedNodeHandle() {
            return notificationEvent.getNodeHandle();
        }

        public void setLoginObject(final LoginObject loginObject) {
            this.loginObject = loginObject;
        }

        public int getLoginResult() {
            return loginResult;
        }

        @Override
        public void run() {
            // Events for one node handle are handled one after another. A thread that finds an
            // earlier thread registered for the same handle joins it and tries again to register
            // itself, so two events for one node never run addNode and removeNode at the same
            // time, even when several threads wait on the same earlier one. The entry is removed at
            // the end of run, so the map holds at most the threads still working on a handle.
            Thread earlierThread;
            while ((earlierThread = connectionsThreadMap.putIfAbsent(notificationEvent.getNodeHandle(), this)) != null) {
                try {
                    LOGGER.severe("JOIN: " + notificationEvent.getNodeHandle().getCPtr());
                    // While this thread waits, joinedThread tells the earlier thread, through
                    // validateJoinedThread, that a later event for the node is pending. The
                    // earlier thread can then stop its getNodeInfo retries instead of sleeping
                    // through all of them.
                    joinedThread = this;
                    earlierThread.join();
                    joinedThread = null;
                } catch (final Exception e) {
                    LOGGER.info(e.getMessage() + " for: " + notificationEvent.getNodeHandle());
                }
            }

            // Only ADD_EVENT and LOGIN_EVENT add the node. Every other event code is treated as a
            // detach, including the 2 sent by generateDisconnectionEvent.
            if (notificationEvent.getEvent() == ADD_EVENT) {
                addNode(notificationEvent);
            } else if (notificationEvent.getEvent() == LOGIN_EVENT) {
                // addNode must come before loginAction, because loginAction finds the deviceID
                // through the nodes map.
                addNode(notificationEvent);
                loginResult = loginAction(loginObject.getLoginNodeHandle(), loginObject.getLoginUser(), loginObject.getLoginPass(),
                                          loginObject.getLoginSessionHandle(), loginObject.getLoginUserType(), loginObject.getLoginActions());
            } else {
                removeNode(notificationEvent);
            }
            connectionsThreadMap.remove(notificationEvent.getNodeHandle());
        }
    }

    /**
     * Notification callback when a node is connected or disconnected.
     */

    private class NodeListener implements NodeNotificationListener {

        int result = 0;

        ConnectionThread connectionThread;

        /**
         * Called when a node is connected or disconnected. Starts a connection thread that adds or
         * removes the node depending on the event.
         *
         * @param node - the node notifying the event.
         * @param event - the notification event type.
         */

        @Override
        public void nodeNotificationCallback(final NodeHandle node, final int event) {
            // The lock covers only creating and starting the thread. The node is added or removed
            // later on that thread, outside the lock.
            synchronized (notificationThreadLock) {
                LOGGER.severe("nodeNotificationCallback(" + node.getCPtr() + ", " + event + ")");
                // Each ConnectionThread keeps its own event, so overwriting this shared field on
                // the next callback does not affect threads already started.
                notificationEvent = new NodeNotificationEvent(node, event);

                if (notificationEvent != null) {

                    connectionThread = new ConnectionThread(notificationEvent);
                    connectionThread.start();

                } else {
                    LOGGER.severe("Trying to notify on an emtpy queue");
                }

            }

        }

    }

    private void printMap() {
        LOGGER.info("PRINTING MAP");
        for (int i = 0; i < nodesOnTime.size(); i++) {
            NodeNotificationEvent validateNode = nodesOnTime.get(i);
            LOGGER.info("NODE" + validateNode.getNodeHandle());
        }
    }

    /**
     * Get node information
     *
     * @param deviceID - the node to get information from
     * @return NodeInfo that contains information about the node.
     * @throws NodeCommException - if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException - if the node does not respond.
     */

    @Override
    public INodeInfo getNodeInfo(final INodeID deviceID) throws NodeCommException, NodeNotResponsiveException {
        // An unknown or disconnected deviceID yields a null handle and NodeNotResponsiveException.
        // Calls for the same node handle are serialized on that handle object.
        INodeInfo deviceInfo = null;
        final NodeHandle nodeHandle = nodes.get(deviceID);
        final NodeInfo nodeInfo = new NodeInfo();
        if (nodeHandle == null) {
            throw new NodeNotResponsiveException();
        }
        synchronized (nodeHandle) {
            final OpHandle opHandle = NavNet.createOperationHandle();
            LOGGER.fine("Calling NavNet.getNodeInfo node=" + nodeHandleToString(nodeHandle));
            final int result = NavNet.getNodeInfo(nodeHandle, opHandle, nodeInfo);
            LOGGER.fine("NavNet.getNodeInfo node=" + nodeHandleToString(nodeHandle) + " returned result=" + result);
            NavNet.destroyOperationHandle(opHandle);
            // The cache is refreshed only on success; a failed query leaves the previous entry in
            // place.
            if (result == 1) {
                deviceInfo = new NavNetNodeInfo(nodeInfo);
                deviceInfoMap.put(deviceID, deviceInfo);
            } else if (result == -259) {
                throw new NodeNotResponsiveException();
            } else {
                throw new NodeCommException();
            }
        }
        return deviceInfo;
    }

    /**
     * Retries getNodeInfo while the node is unresponsive.
     *
     * @param node - the node to get information from
     * @return the result of NavNet request
     */

    private int stubbornGetNodeInfo(final NodeHandle node, final NodeInfo nodeInfo, final NodeNotificationEvent notificationEvent) {

        int result = -259;
        int retry = 4;

        while ((result == -259) && (retry > 0)) {

            final OpHandle opHandle = NavNet.createOperationHandle();
            LOGGER.fine("Calling NavNet.getNodeInfo node=" + nodeHandleToString(node));
            result = NavNet.getNodeInfo(node, opHandle, nodeInfo);
            LOGGER.fine("NavNet.getNodeInfo node=" + nodeHandleToString(node) + " returned result=" + result);
            NavNet.destroyOperationHandle(opHandle);

            retry--;
            if ((result == -259) && (retry > 0)) {
                // A later event for this node is waiting on this thread, so retrying only delays
                // it. The loop returns -259 at once and addNode records a failed connection.
                if (validateJoinedThread(node)) {
                    break;
                }
                try {
                    Thread.sleep(NODEINFO_SLEEP);
                } catch (final Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Returns true if a connection thread is waiting on another thread for the given node.
     */

    public boolean validateJoinedThread(final NodeHandle node) {

        // Handles are compared by getCPtr, so two NodeHandle objects that wrap the same native
        // node count as the same node.
        if ((joinedThread != null) && (joinedThread.getJoinedNodeHandle().getCPtr() == node.getCPtr())) {
            LOGGER.severe("Disconnection event waiting");
            return true;
        }
        return false;

    }

    /**
     * Stop the login service and reset the demo session handles.
     *
     * @return 1 if successful. Zero or negative number if error.
     */

    public int stopLoginService() {
        // Stop the login service.
        LOGGER.info("Calling NavNet.loginServiceStop");
        // The flag is cleared before NavNet is called, so even a failed stop lets a later
        // startLoginService call NavNet again. The demo session handles are reset whatever the
        // result.
        int result = 1;
        loginServiceStarted = false;
        result = NavNet.loginServiceStop();
        if (result <= 0) {
            LOGGER.severe("NavNet.loginServiceStop failed with return code: " + result);
        } else {
            LOGGER.info("NavNet.loginServiceStop succeeded. Returned result = " + result);
        }
        resetDummySessionHandle();
        return result;
    }

    /**
     * Callback for sync events.
     */

    private class SyncListener implements SyncCallbackListener {

        @Override
        public int syncCallback(final int type, final String[] args, final int spaceNeeded, final OpHandle op, final NodeHandle node) {
            // Log the type.
            LOGGER.fine("syncCallback: node=" + nodeHandleToString(node) + " type=" + type);

            // Files from devices that are not in a proper session are refused or skipped.
            int result = 1;
            final IntegerBox progress = new IntegerBox(0);
            // Type 2 arrives twice per file. At progress 0 it checks whether the file may be
            // accepted; after that, the received file is handed on. Files from handles without a
            // deviceID pass the check unchanged.
            if (type == 2) {
                final INodeID nodeID = nodes.get(node);
                result = NavNet.getOperationProgress(op, progress);
                if (progress.getValue() == 0) {
                    // Before the transfer: check the session
                    if ((nodeID != null) && (result == 1)) {
                        if ((authenticator != null) && authenticator.isSessionActive()) {
                            if (!authenticator.isNodeInSession(nodeID)) {
                                // -272 is the code getNavnetMsg maps to Error.Login, and -5 the
                                // one it maps to Error.InvalidSession. NavNet receives these as
                                // the reply and refuses the file.
                                result = -272;
                            }
                        } else {
                            // No classroom session is active.
                            result = -5;
                        }
                    }
                } else {
                    // After the transfer
                    if ((nodeID != null) && (result == 1)) {
                        // The file is copied to a temp location and the original is deleted.
                        final String pathname = args[0];
                        final File file = new File(pathname);
                        final String originalFileName = file.getName();
                        final File parentFile = file.getParentFile();
                        String originalFolderName = "";
                        if (parentFile != null) {
                            // The folder name is the parent as given in args[0], so it is relative
                            // when args[0] is. It is empty when args[0] has no parent.
                            originalFolderName = parentFile.getPath();
                        }
                        // Listeners get a copy because the original is deleted right after the
                        // event is fired. Events run on their own thread, so they may still be
                        // reading the file after this callback returns. The copy path is null when
                        // the original no longer exists or could not be copied; the original is
                        // then kept.
                        final String actualFilePath = copyFileToTempLocation(file.getAbsolutePath());
                        final UnpromptedSendEvent event = new UnpromptedSendEvent(nodeID, originalFolderName, originalFileName, actualFilePath);
                        fireNodeRequestEvent(event);
                        if (actualFilePath != null) {
                            file.delete();
                        }
                    }
                }
            } else if (type == 6) {
                NavNet.getOperationProgress(op, progress);
                if (progress.getValue() > 0) {
                    // Recreate the requested folder at the top level of the incoming folder.
                    final File dir = new File(args[0]);
                    // Only the last path element is created, directly under incommingRoot. Nested
                    // folders are flattened, so "a/b/c" becomes incommingRoot/c.
                    new File(incommingRoot, dir.getName()).mkdirs();
                }
            } else if (type == 9) {
                NavNet.getOperationProgress(op, progress);
                if (progress.getValue() > 0) {

                    // An unknown handle gives a null deviceID, and the ProcessQueueEvent is still
                    // fired with it.
                    final INodeID deviceID = nodes.get(node);
                    LOGGER.fine("TI_NN_SYNCTYPE_PROCESS_QUEUE for deviceID=" + deviceID);
                    final ProcessQueueEvent event = new ProcessQueueEvent(deviceID);
                    fireNodeRequestEvent(event);
                }
            }
            LOGGER.fine("syncCallback node=" + nodeHandleToString(node) + " type=" + type + "-> " + result);
            return result;
        }
    }

    /**
     * Each event gets its own thread, so NavNet's sync callback returns without waiting on
     * listeners. Events can therefore reach listeners in any order.
     */
    @Override
    protected void fireNodeRequestEvent(final NodeRequestEvent event) {
        new Thread("NavNetCommProxy fireNodeRequestEvent " + event.getNodeID()) {
            @Override
            public void run() {
                NavNetCommProxy.super.fireNodeRequestEvent(event);
            }
        }.start();
    }

    /**
     * Take a file and place a copy of it in a temporary location.
     */

    private String copyFileToTempLocation(final String filePath) {
        File destFile = null;
        final File srcFile = new File(filePath);
        if (srcFile.exists()) {
            final String srcFileName = srcFile.getName();
            final String srcFileExtension = FileUtils.getExtension(srcFileName).substring(0);

            try {
                destFile = File.createTempFile("NAV", srcFileExtension);
                FileUtils.filecopy(srcFile, destFile);
            } catch (final IOException e) {
                destFile = null;
            }
        }
        return ((destFile != null) ? destFile.getAbsolutePath() : null);
    }

    /**
     * Connect to a nodes Sync service. The connection handle obtained from this method is saved in
     * the node2SyncConnection map.
     *
     * @param node
     * @return the connection handle for the node's sync service.
     */

    private ConnectionHandle getSyncConnection(final NodeHandle node) {
        // One sync connection per node is cached and reused. If connecting fails, the fresh,
        // unconnected handle is still returned but not cached, so the next call tries to connect
        // again. Callers never get null from this method.
        ConnectionHandle con = node2SyncConnection.get(node);
        if (con == null) {
            con = new ConnectionHandle();
            // 16480 is the port for the node's sync service. enumDirectory and listChildren use
            // the same service.
            final int result = NavNet.connect(node, 16480, con);
            if (result == 1) {
                node2SyncConnection.put(node, con);
            } else {
                LOGGER.log(Level.SEVERE, "NavNet.connect to Sync service failed with code:" + result + " for node " + node);
            }
        }
        return con;
    }

    /**
     * Removes the sync connection for the given node.
     *
     * @param node
     */

    private void removeSyncConnection(final NodeHandle node) {
        // After this, the next getSyncConnection for the node opens a new connection.
        final ConnectionHandle con = node2SyncConnection.get(node);
        if (con != null) {
            NavNet.disconnect(con);
            node2SyncConnection.remove(node);
        }
    }

    /**
     * Get the node handle for a deviceID.
     *
     * @param nodeID
     * @return the node associated with the deviceID.
     */

    public NodeHandle getHandle(final INodeID nodeID) {
        return nodes.get(nodeID);
    }

    /**
     * Get all the nodes currently connected to the admin unit.
     *
     * @return an array of nodes connected to the admin unit.
     * @see com.ti.et.education.commproxy.INodeID
     */

    @Override
    public INodeID[] getConnectedNodes() {
        return nodes.getDevices().clone();
    }

    /**
     * Checks the result and returns true if it is one of the values that represents lost
     * connectivity to the device.
     *
     * @param result
     * @return true or false
     */
    private boolean isLostConnectivityResult(final int result) {
        return ((result == -273) || (result == -258) || (result == -259));
    }

    /**
     * Send quick poll file to a node. The resubmit, allowDocAccess and quickPollID parameters are
     * ignored.
     *
     * @param deviceID The node to send the file.
     * @param sourceFilePath - the full path of the file to send.
     * @param destFilePath - the target full path of the file to be sent.
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void sendQPFileToNode(final INodeID deviceID, final String sourceFilePath, final String destFilePath, final boolean resubmit, final boolean allowDocAccess,
                                 final int quickPollID)
        throws NodeNotResponsiveException, NodeCommException {

        sendFileToNode(deviceID, sourceFilePath, destFilePath);
    }

    /**
     * Send a file from the device to a node.
     *
     * @param deviceID The node to send the file.
     * @param sourceFilePath - the full path of the file to send.
     * @param destFilePath - the target full path of the file to be sent.
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void sendFileToNode(final INodeID deviceID, final String sourceFilePath, final String destFilePath) throws NodeNotResponsiveException, NodeCommException {
        sendFileToNode(deviceID, sourceFilePath, destFilePath, null);
    }

    /**
     * Send a file from the device to a node.
     *
     * @param deviceID The node to send the file.
     * @param sourceFilePath - the full path of the file to send.
     * @param destFilePath - the target full path of the file to be sent.
     * @param progListener - the progress listener
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void sendFileToNode(final INodeID deviceID, final String sourceFilePath, final String destFilePath, final IProgressListener progListener)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            GetProgressUpdateThread getProgressUpdateThread = null;
            if (progListener != null) {
                getProgressUpdateThread = new GetProgressUpdateThread(progListener, op);
                getProgressUpdateThread.start();
            }
            int result;
            if (isOSFile(deviceID, sourceFilePath)) {

                // Drop the node's sync connection before installing the OS.
                removeSyncConnection(node);

                LOGGER.fine("Calling NavNet.installOS for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath);
                result = NavNet.installOS(node, op, sourceFilePath, new IntegerBox(0));
                LOGGER.fine("NavNet.installOS for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);
            } else {
                LOGGER.fine("Calling NavNet.putFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath);
                result = NavNet.putFile(con, op, sourceFilePath, destFilePath);
                LOGGER.fine("NavNet.putFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);
            }

            // finish the progress and join the thread
            if (result > 0) {
                if (progListener != null) {
                    progListener.progressUpdate(MAX_PROGRESS, MAX_PROGRESS);
                }
                setOperationMaxProgress(op);
            }
            if (getProgressUpdateThread != null) {
                try {
                    getProgressUpdateThread.cancel();
                    getProgressUpdateThread.join();
                } catch (final InterruptedException ie) {
                    // no op
                }
            }

            // Must come after the join above, since the monitor thread reads progress from op
            // until it stops.
            NavNet.destroyOperationHandle(op);

            // -273, -258 and -259 become NodeNotResponsiveException before any mapping below is
            // tried.
            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            // Path errors throw DeviceFileException with the raw NavNet code. Other errors are
            // turned into the small semantic codes used below. Codes not listed become -1 with the
            // generic message. A result of 0 is not treated as an error.
            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -285:
                    case -284:
                    case -282:
                    case -278:
                    case -276:
                    case -275:
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        throw new DeviceFileException(msg, result);
                    case -283:
                        semanticResult = -8;
                        msg = "Error.DeviceVersionSubfoldersRule";
                        break;
                    case -277:
                        semanticResult = -2;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -273:
                        semanticResult = -11;
                        msg = "Error.Protocol";
                        break;
                    case -271:
                        semanticResult = -3;
                        msg = "Error.Battery";
                        break;
                    case -270:
                        semanticResult = -7;
                        msg = "SendFile.UnsupportedFilesSkipped.Message";
                        break;
                    case -269:
                        semanticResult = -9;
                        msg = "Error.Busy";
                        break;
                    case -264:
                        semanticResult = -2;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -257:
                        semanticResult = -10;
                        msg = "Error.InvalidConnection";
                        break;
                    case -3:
                        semanticResult = -6;
                        msg = "Error.Version";
                        break;
                    case -1:
                        semanticResult = -4;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } else {
            throw new NodeNotResponsiveException();
        }
    }

    /**
     * Send a file from the node to the device.
     *
     * @param deviceID The node to get the file from.
     * @param sourceFilePath - the full path of the file to send.
     * @param destFilePath - the target full path of the file to be sent.
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void receiveFileFromNode(final INodeID deviceID, final String sourceFilePath, final String destFilePath)
        throws NodeNotResponsiveException, NodeCommException {

        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            if (con == null) {
                throw new NodeCommException("Error.InvalidConnection", -10);
            }

            LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath);

            final int result = NavNet.getFile(con, op, sourceFilePath, destFilePath);

            LOGGER.fine("NavNet.getFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);

            NavNet.destroyOperationHandle(op);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -277:
                    case -270:
                    case -264:
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        throw new DeviceFileException(msg, result);
                    case -257:
                        semanticResult = -10;
                        msg = "Error.InvalidConnection";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } else {
            throw new NodeNotResponsiveException();
        }
    }

    /**
     * Notify a node to process the items in its queue.
     *
     * @param deviceID
     */

    @Override
    public void sendPendingQueuedItemsNotification(final INodeID deviceID) {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            final OpHandle op = NavNet.createOperationHandle();
            LOGGER.fine("Calling NavNet.syncForce for node " + nodeHandleToString(node));
            // The result is only logged; a failed syncForce is not reported to the caller.
            final int result = NavNet.syncForce(node, op);
            LOGGER.fine("NavNet.syncForce for node " + nodeHandleToString(node) + " returned result=" + result);
            NavNet.destroyOperationHandle(op);
        }
    }

    /**
     * Release the sync connection for the given deviceID.
     *
     * @param deviceID
     */

    @Override
    public void releaseConnection(final INodeID deviceID) {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            removeSyncConnection(node);
        }
    }

    /**
     * Tell the node to send a queue empty message. Must be called after
     * sendPendingQueuedItemsNotification.
     *
     * @param deviceID
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     * @see com.ti.et.education.commproxy.events.QueueEmptyEvent
     */

    @Override
    public void sendQueueEmptyNotification(final INodeID deviceID) throws NodeNotResponsiveException {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            if (con != null) {
                final OpHandle op = NavNet.createOperationHandle();
                LOGGER.fine("Calling NavNet.syncQueueEmpty for node " + nodeHandleToString(node));
                // Does nothing when the node is gone or no connection handle is returned; the
                // result is only logged.
                final int result = NavNet.syncQueueEmpty(con, op);
                LOGGER.fine("NavNet.syncQueueEmpty for node " + nodeHandleToString(node) + " returned result=" + result);
                NavNet.destroyOperationHandle(op);
            }
        }
    }

    /**
     * Sends a session end message to the node asynchronously.
     *
     * @param deviceID
     */

    @Override
    public void sendSessionEndMessage(final INodeID deviceID) {
        // Sent in the background, so failures are ignored.
        sendMessageToNodeAsync(deviceID, new byte[] { MSG_END_SESSION }, 1);
    }

    /**
     * Check if a path exists on the node.
     *
     * @param deviceID
     * @param path - the full path to check existence.
     * @return true if the path exists. false if it does not exist.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */

    @Override
    public boolean doesPathExist(final INodeID deviceID, final String path) throws NodeNotResponsiveException {
        final NodeHandle node = nodes.get(deviceID);
        boolean rc = false;
        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            final FileAttributes fileAttrs = new FileAttributes();
            LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path);
            final int result = NavNet.getFileAttributes(con, op, path, fileAttrs);
            LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path + " returned result=" + result);
            NavNet.destroyOperationHandle(op);
            // Only -264, -282 and -276 count as "does not exist". Every other failure, including
            // protocol errors, is reported as NodeNotResponsiveException.
            if (result == 1) {
                rc = true;
            } else if ((result == -264) || (result == -282) || (result == -276)) {
                rc = false;
            } else {
                throw new NodeNotResponsiveException();
            }
        } else {
            throw new NodeNotResponsiveException();
        }
        return rc;
    }

    /**
     * Check if a path is a file on the node.
     *
     * @param deviceID
     * @param path - the full path to check .
     * @return true if the path is not a directory.
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */

    @Override
    public boolean isFile(final INodeID deviceID, final String path) throws NodeNotResponsiveException, NodeCommException {
        // isFolder returns false for a missing path, so this returns true for a path that does not
        // exist.
        return !isFolder(deviceID, path);
    }

    /**
     * Check if a path is a directory on the node.
     *
     * @param deviceID
     * @param path - the full path to check .
     * @return true if the path is a directory; false if it is a file or does not exist.
     * @throws NodeCommException if some error occurs communicating with the node.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */

    @Override
    public boolean isFolder(final INodeID deviceID, final String path) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        boolean rc = false;
        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            final FileAttributes fileAttrs = new FileAttributes();
            LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path);
            final int result = NavNet.getFileAttributes(con, op, path, fileAttrs);
            LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path + " returned result=" + result);
            // Unlike doesPathExist, only -264 means "no folder" here. -259 means the node is
            // unresponsive, and anything else throws NodeCommException.
            NavNet.destroyOperationHandle(op);
            if (result == 1) {
                rc = fileAttrs.isDirectory();
            } else if (result == -264) {
                rc = false;
            } else if (result == -259) {
                throw new NodeNotResponsiveException();
            } else {
                throw new NodeCommException();
            }
        } else {
            throw new NodeNotResponsiveException();
        }
        return rc;
    }

    /**
     * Check if a path is a File or a Folder on the node.
     *
     * @param deviceID
     * @param path - the full path to check .
     * @return IS_FOLDER or IS_FILE, or the NavNet result if the attributes could not be read.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */

    @Override
    public int isFolderPath(final INodeID deviceID, final String path) throws NodeNotResponsiveException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;

        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            final FileAttributes fileAttrs = new FileAttributes();
            LOGGER.fine("Calling NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path);
            // A successful lookup is replaced by IS_FOLDER or IS_FILE. A failure passes the
            // negative NavNet code through, so callers tell the two apart by sign.
            result = NavNet.getFileAttributes(con, op, path, fileAttrs);
            LOGGER.fine("NavNet.getFileAttributes for node=" + nodeHandleToString(node) + " path=" + path + " returned result=" + result);
            NavNet.destroyOperationHandle(op);
            if (result == 1) {
                result = fileAttrs.isDirectory() ? IS_FOLDER : IS_FILE;
            }
        } else {
            throw new NodeNotResponsiveException();
        }
        return result;
    }

    /**
     * Validates whether the given folderPath is supported on the node. Devices with a major
     * version below IRIS_DEVICE_MAJOR_BUILD_NUMBER only support a single folder level.
     * <b>Example</b> Supported Folder: <br>
     * <br>
     * myclass <br>
     * <b>Example</b> Not Supported Folder: <br>
     * <br>
     * myclass\subfolder <br>
     *
     * @param deviceID the destionation node
     * @param folderPath the full path folder and subFolder
     * @throws NodeNotResponsiveException if the node info is not cached.
     * @throws NodeCommException on unexpected errors.
     * @throws FolderStructureNotSupportedException If not support the given folderStructure
     */
    @Override
    public void validateFolderStructureOnNode(final INodeID deviceID, final String folderPath)
        throws NodeNotResponsiveException, NodeCommException, FolderStructureNotSupportedException {

        if ((null == deviceID) || (null == folderPath)) {
            throw new IllegalArgumentException();
        }

        // Needs the node info to be cached already. A node never queried is reported as not
        // responsive even while connected.
        final NavNetNodeInfo nni = (NavNetNodeInfo) getNodeInfoCached(deviceID);
        if (null == nni) {
            throw new NodeNotResponsiveException();
        }

        final int deviceMajorVersion = nni.getNodeSWVersionsInfo().getVersion().getMajor();

        String folders = folderPath.trim();

        // If the folder path starts with default root, remove the starting separator.
        if (folders.startsWith(getDefaultRoot())) {
            // replaceFirst and split take the separator as a regular expression, not as literal
            // text.
            folders = folders.replaceFirst(getDefaultFileSeparator(), "");
        }

        // If the folder path ends with file separator will be removed
        final String fileSep = getDefaultFileSeparator();
        // Only one trailing separator is removed. For example, if the separator and the root were
        // both "/", then "/myclass/" counts as 1 folder and "/myclass/sub" as 2.
        if (folders.endsWith(fileSep)) {
            folders = folders.substring(0, folders.lastIndexOf(fileSep));
        }

        int numberOfFolders = 0;
        // Count the numbers of folders separated by the file separator
        if (folders.contains(fileSep)) {
            final String[] structure = folders.split(fileSep);
            numberOfFolders = structure.length;
        } else {
            // An empty or root-only path counts as 0 folders. Older devices then reject it,
            // because exactly IRIS_NESTED_FOLDER_LEVEL folders are required.
            if (folders.length() > 0) {
                // Folders doesn't contain default separator, means is just 1 level
                // folder structure.
                numberOfFolders = 1;
            }
        }

        boolean isSupported = true;
        // Devices at or above IRIS_DEVICE_MAJOR_BUILD_NUMBER accept any depth.
        if (deviceMajorVersion < IRIS_DEVICE_MAJOR_BUILD_NUMBER) {
            if (numberOfFolders == IRIS_NESTED_FOLDER_LEVEL) {
                isSupported = true;
            } else {
                isSupported = false;
            }

        }
        if (!isSupported) {
            throw new FolderStructureNotSupportedException();
        }

    }

    /**
     * Creates the given folder if it doesn't exist yet, after validating that the folder structure
     * is supported on the node. Does nothing if deviceID or folderPath is null.
     *
     * @see validateFolderStructureOnNode()
     * @param deviceID the destionation node
     * @param folderPath the full path folder and subFolder
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     * @throws NodeCommException on unexpected errors.
     * @throws FolderStructureNotSupportedException If not support the given folderStructure
     */
    @Override
    public void mkDirs(final INodeID deviceID, final String folderPath) throws NodeNotResponsiveException, NodeCommException {

        if ((null != deviceID) && (null != folderPath)) {

            validateFolderStructureOnNode(deviceID, folderPath);

            // Unlike validateFolderStructureOnNode, the path is not trimmed here and keeps its
            // root, so the full path is what gets checked and created.
            String folders = folderPath;

            final String fileSep = getDefaultFileSeparator();
            if (folders.endsWith(fileSep)) {
                folders = folders.substring(0, folders.lastIndexOf(fileSep));
            }

            // Fist check if the folder already exists.
            if (!doesPathExist(deviceID, folders)) {
                mkDir(deviceID, folders);

            }
        }
    }

    /**
     * Makes a directory in the node.
     *
     * @param deviceID the node to make the directory.
     * @param path the full path where the directory should be created, e.g \NavnetTest\alphaX
     * @throws NodeCommException if some error occurs.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void mkDir(final INodeID deviceID, final String path) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            LOGGER.fine("Calling NavNet.mkDir for node=" + nodeHandleToString(node) + " path=" + path);
            final int result = NavNet.mkDir(con, op, path);
            LOGGER.fine("NavNet.mkDir for node=" + nodeHandleToString(node) + " path=" + path + " returned result=" + result);
            NavNet.destroyOperationHandle(op);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -285:
                    case -282:
                    case -279:
                    case -277:
                    case -276:
                    case -270:
                    case -264:
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        throw new DeviceFileException(msg, result);
                    case -283:
                        semanticResult = -8;
                        msg = "Error.DeviceVersionSubfoldersRule";
                        break;
                    case -1:
                        semanticResult = -4;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } else {
            throw new NodeNotResponsiveException();
        }
    }

    /**
     * Get a directory listing from the node.
     *
     * @param deviceID
     * @param folderPath - the full path of the folder to get a listing.
     * @return a Vector of FileAttributesProxy for each item in the directory.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     * @throws NodeCommException if some error occurs communicating with the node.
     */
    @Override
    public Vector<FileAttributesProxy> enumDirectory(final INodeID deviceID, final String folderPath) throws NodeNotResponsiveException, NodeCommException {
        final Vector<FileAttributesProxy> fattrs = new Vector<FileAttributesProxy>();
        final NodeHandle node = nodes.get(deviceID);
        // Each entry is returned with its raw name bytes; the Vector keeps the order in which the
        // node lists the entries.
        ConnectionHandle connectionHandle = new ConnectionHandle();
        int result = 0;
        final OpHandle op = NavNet.createOperationHandle();

        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            // Uses its own connection to the sync service port, not the cached one from
            // getSyncConnection. It is always disconnected in the finally block.
            result = NavNet.connect(node, 16480, connectionHandle);

            LOGGER.fine("dirEnumInit(" + nodeHandleToString(node) + "," + folderPath + ")");
            if (result == 1) {
                result = NavNet.dirEnumInit(connectionHandle, op, folderPath);
            }
            LOGGER.fine("dirEnumInit() returned -> " + result);

            int semanticResult = -1;
            String msg = "Error.GenericCommFailure";

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            // A failed connect or dirEnumInit is reported: -264 with semantic code -273, any other
            // negative result as a generic failure.
            if (result < 0) {
                if (result == -264) {
                    semanticResult = -273;
                    msg = "Error.Protocol";
                }
                throw new NodeCommException(msg, semanticResult);
            }

            // The loop continues only while dirEnumNext returns 1. A result of 2 still carries an
            // entry, which is kept, but ends the loop.
            while (result == 1) {
                // A fresh buffer per entry, so no two FileAttributesProxy objects are given the
                // same array.
                final byte[] nameAsBytes = new byte[MAX_NAME_LENGTH];
                final FileAttributes fatt = new FileAttributes();
                final FileAttributesProxy fatProx = new FileAttributesProxy();
                LOGGER.fine("  dirEnumNext()");
                result = NavNet.dirEnumNext(op, nameAsBytes, MAX_NAME_LENGTH, fatt);
                LOGGER.fine("  dirEnumNext() returned -> " + result);

                if ((result == 1) || (result == 2)) {
                    fatProx.setDate(fatt.getDate());
                    fatProx.setFlags(fatt.getFlags());
                    fatProx.setIsDirectory(fatt.isDirectory());
                    fatProx.setNameAsBytes(nameAsBytes);
                    fatProx.setSize(fatt.getSize());
                    fattrs.add(fatProx);
                } else {
                    switch (result) {
                        case -273:
                        case -259:
                        case -258:
                            semanticResult = -259;
                            msg = "Error.NodeUnresponsive";
                            break;

                        default:
                            break;
                    }
                    // -274 marks the end of the enumeration.
                    if (result != -274) {
                        throw new NodeCommException(msg, semanticResult);
                    }
                }
            }
        } finally {

            LOGGER.fine(" enumDirectory returned: " + result);

            NavNet.dirEnumDone(op);
            LOGGER.fine("dirEnumDone() returned");

            NavNet.disconnect(connectionHandle);

            NavNet.destroyOperationHandle(op);
            connectionHandle = null;

        }
        return fattrs;
    }

    /**
     * Get a file from the node. while the file is being copied, updates an object providing IProgressListener
     * interface
     *
     * @param deviceID
     * @param srcFullPath full path of the file to retrieve
     * @param destFullPath full path of the local destination file
     * @throws NodeCommException when there's an error getting the file.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void getFile(final INodeID deviceID, final String srcFullPath, final String destFullPath, final IProgressListener status)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;

        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(node) + " Source Path= " + srcFullPath + " Dest Path: " + destFullPath);

            // status must not be null. It is also used in the finally block, even when no node was
            // found.
            status.setOpSource(op);

            result = NavNet.getFile(con, op, srcFullPath, destFullPath);

            NavNet.destroyOperationHandle(op);

            // The sync connection is dropped after every transfer, so the next call on this node
            // reconnects.
            removeSyncConnection(node);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            // Here the semantic code is the raw NavNet code, unlike sendFileToNode, which maps
            // codes to smaller semantic values.
            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -282:
                        semanticResult = -282;
                        msg = "Error.RenamePathTooLong";
                        break;
                    case -279:
                        semanticResult = -279;
                        msg = "Error.DeviceFileXfer.HostIOFailed";
                        break;
                    case -278:
                        semanticResult = -278;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -277:
                        semanticResult = -277;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -276:
                        semanticResult = -276;
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        break;
                    case -275:
                        semanticResult = -275;
                        msg = "Error.DestinationFileNotFound";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -266:
                        semanticResult = -266;
                        msg = "Error.OperationCancelled";
                        // A cancelled transfer is reported to the listener as well as through the
                        // exception.
                        status.setError("Error.OperationCancelled");
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileXfer.Get.BadPath";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } finally {
            // Progress is set to 100 on every exit, on success and on failure.
            status.setProgressPercentage(MAX_PROGRESS);
            status.setOpSource(null);
            LOGGER.fine(" getFile returned: " + result);
        }
    }

    /**
     * Makes a copy of a file on the node
     *
     * @param deviceID the node holding the file.
     * @param srcFullPath full path of the file to copy
     * @param destFullPath full path of the copy
     * @throws NodeCommException if some error occurs.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void copyFile(final INodeID deviceID, final String srcFullPath, final String destFullPath, final IProgressListener status)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.copyFile for node=" + nodeHandleToString(node) + " Source Path= " + srcFullPath + " Dest Path: " + destFullPath);

            status.setOpSource(op);

            result = NavNet.copyFile(con, op, srcFullPath, destFullPath);

            NavNet.destroyOperationHandle(op);

            removeSyncConnection(node);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -283:
                        semanticResult = -283;
                        msg = "Error.DeviceVersionSubfoldersRule";
                        break;
                    case -282:
                        semanticResult = -282;
                        msg = "Error.RenamePathTooLong";
                        break;
                    case -278:
                        semanticResult = -278;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -277:
                        semanticResult = -277;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -276:
                        semanticResult = -276;
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        break;
                    case -275:
                        semanticResult = -275;
                        msg = "Error.DestinationFileNotFound";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -266:
                        semanticResult = -266;
                        msg = "Error.OperationCancelled";
                        status.setError("Error.OperationCancelled");
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;

                }
                throw new NodeCommException(msg, semanticResult);
            }
        } finally {
            status.setProgressPercentage(MAX_PROGRESS);
            status.setOpSource(null);
            LOGGER.fine("    copyFile returned: " + result);
        }
    }

    /**
     * Send a file to the node from the device with progress update feedback.
     *
     * @param deviceID
     * @param srcFullPath full path of the file to send
     * @param destFullPath full path of the file ot create on the node
     * @throws NodeCommException when there's an error sending the file.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void sendFile(final INodeID deviceID, final String srcFullPath, final String destFullPath, final IProgressListener status)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.putFile for node=" + nodeHandleToString(node) + " Source Path= " + srcFullPath + " Dest Path: " + destFullPath);

            status.setOpSource(op);

            result = NavNet.putFile(con, op, srcFullPath, destFullPath);

            NavNet.destroyOperationHandle(op);

            removeSyncConnection(node);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -285:
                        semanticResult = -285;
                        msg = "Error.IllegalCharName";
                        break;
                    case -284:
                        semanticResult = -284;
                        msg = "SendFile.UnsupportedFilesSkipped.Message";
                        status.setErrorDetail("SendFile.UnsupportedFilesSkipped.Message");
                        break;
                    case -283:
                        semanticResult = -283;
                        msg = "Error.DeviceVersionSubfoldersRule";
                        break;
                    case -282:
                        semanticResult = -282;
                        msg = "Error.RenamePathTooLong";
                        break;
                    case -278:
                        semanticResult = -278;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -277:
                        semanticResult = -277;
                        msg = "Error.DeviceFileXfer.HostIOFailed";
                        break;
                    case -276:
                        semanticResult = -276;
                        msg = "Error.DeviceFileXfer.Send.DestMissing";
                        break;
                    case -275:
                        semanticResult = -275;
                        msg = "Error.DestinationFileNotFound";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -266:
                        semanticResult = -266;
                        msg = "Error.OperationCancelled";
                        status.setError("Error.OperationCancelled");
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.DeviceFileXfer.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } finally {
            status.setProgressPercentage(MAX_PROGRESS);
            status.setOpSource(null);
            LOGGER.fine("    sendFile returned: " + result);

        }
    }

    /**
     * installs an OS or Dictionary on the node.
     *
     * @param deviceID
     * @param osFileFullPath the OS file full path.
     * @param isOS if true then the file is an OS, otherwise is a dictionary.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     * @throws NodeCommException when the install fails.
     */

    private void installOperation(final INodeID deviceID, final String osFileFullPath, final IProgressListener status, final boolean isOS)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.installOS for node=" + nodeHandleToString(node) + " Path: " + osFileFullPath);
            status.setOpSource(op);

            // NavNet fills this with the bytes the node is short of when the install fails with
            // -1.
            final IntegerBox osInstallSpaceDeficit = new IntegerBox(0);

            result = NavNet.installOS(node, op, osFileFullPath, osInstallSpaceDeficit);
            NavNet.destroyOperationHandle(op);

            // The sync connection is dropped after every install, although installOS itself uses
            // only the node handle.
            removeSyncConnection(node);

            int semanticResult = -1;
            String msg = "Error.GenericCommFailure";
            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            if (result < 0) {
                switch (result) {
                    case -277:
                        semanticResult = -277;
                        msg = "Error.DeviceFileXfer.PermissionDenied";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -271:
                        semanticResult = -271;
                        if (isOS) {
                            msg = "Error.DeviceInstallOS.BatteryLow";
                        } else {
                            msg = "Error.DeviceInstallDictionary.BatteryLow";
                        }
                        break;
                    case -270:
                        semanticResult = -270;
                        if (isOS) {
                            msg = "Error.DeviceInstallOS.BadFile";
                        } else {
                            msg = "Error.DeviceInstallDictionary.BadFile";
                        }
                        break;
                    case -269:
                        semanticResult = -269;
                        if (isOS) {
                            msg = "Error.DeviceInstallOS.Busy";
                        } else {
                            msg = "Error.DeviceInstallDictionary.Busy";
                        }
                        break;
                    case -266:
                        semanticResult = -266;
                        msg = "Error.OperationCancelled";
                        status.setError("Error.OperationCancelled");
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -3:
                        semanticResult = -3;
                        if (isOS) {
                            msg = "Error.CantDowngrade";
                        } else {
                            msg = "Error.DeviceInstallDictionary.CantDowngrade";
                        }
                        break;
                    case -1:
                        // Bytes are turned into whole kilobytes, rounded down but never below 1. A
                        // deficit of 500 bytes reports 1 KB, 1500 reports 1 KB, and 5000 reports 4
                        // KB.
                        int deficitInKB = osInstallSpaceDeficit.getValue() / KILOBYTE;
                        if (deficitInKB == 0) {
                            deficitInKB = 1;
                        }
                        status.setErrorDetail(deficitInKB);
                        semanticResult = -1;
                        if (isOS) {
                            msg = "Error.DeviceInstallOS.DiskFull";
                        } else {
                            msg = "Error.DeviceInstallDictionary.DiskFull";
                        }
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } finally {
            status.setProgressPercentage(MAX_PROGRESS);
            status.setOpSource(null);
            LOGGER.fine("    installOS returned: " + result);
        }
    }

    /**
     * returns the specified area of a node's screen as an array of bytes where the image
     * data is organized maintaining rectangular regions but no image file format conventions.
     *
     * @param deviceID the current connected node.
     * @param size the size of the buffer
     * @param status the progress feedback
     * @param rectangle the rectagnle info such as left, top, bottom,
     * @return a byte array with the screenshot contents.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     * @throws NodeCommException
     */

    @Override
    public byte[] getDeviceDisplayDataArray(final INodeID deviceID, final int size, final IProgressListener status, final Rectangle rectangle)
        throws NodeNotResponsiveException, NodeCommException {
        // The returned array always has length size, however many bytes NavNet wrote. integerBox
        // starts as the buffer capacity.
        final byte[] screendata = new byte[size];
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.getNodeScreen for node=" + nodeHandleToString(node));
            status.setOpSource(op);

            final IntegerBox integerBox = new IntegerBox(size);
            result = NavNet.getNodeScreen(node, op, screendata, integerBox, rectangle);
            NavNet.destroyOperationHandle(op);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }
            // Only exactly 1 counts as success here, while the file operations accept any
            // non-negative result.
            if (result != 1) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }

        } finally {

            status.setProgressPercentage(MAX_PROGRESS);
            status.setOpSource(null);
            LOGGER.fine("    getNodeScreen returned: " + result);
        }
        return screendata;
    }

    /**
     * Get the file attributes of a file from the device.
     *
     * @param deviceID
     * @param fullPath of the file to get attributes.
     * @return FileAttributes of the file
     * @throws NodeCommException when there's an error getting the file.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public FileAttributes getFileAttributes(final INodeID deviceID, final String fullPath) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        final FileAttributes navNetFileAttrs = new FileAttributes();
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.FileAttributes for node=" + nodeHandleToString(node) + " path=" + fullPath);
            result = NavNet.getFileAttributes(con, op, fullPath, navNetFileAttrs);

            removeSyncConnection(node);
            NavNet.destroyOperationHandle(op);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            // Any result other than 1 is an error, so other positive results also throw with the
            // generic message.
            if (result != 1) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -282:
                        semanticResult = -282;
                        msg = "Error.RenamePathTooLong";
                        break;
                    case -276:
                        semanticResult = -276;
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -270:
                        semanticResult = -270;
                        msg = "SendFile.UnsupportedFilesSkipped.Message";
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }

        } finally {
            LOGGER.fine("    getFileAttributes returned: " + result);
        }

        return navNetFileAttrs;
    }

    /**
     * Remove the directory from the node
     *
     * @param deviceID
     * @param dirFullPath full directory path to remove on the node
     * @throws NodeCommException when there's an error removing the directory.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void rmDir(final INodeID deviceID, final String dirFullPath) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(node) + " path=" + dirFullPath);
            result = NavNet.rmDir(con, op, dirFullPath);

            NavNet.destroyOperationHandle(op);
            removeSyncConnection(node);

            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -270:
                        semanticResult = -270;
                        msg = "SendFile.UnsupportedFilesSkipped.Message";
                        break;
                    case -268:
                        semanticResult = -268;
                        msg = "Error.InvalidNodeHandle";
                        break;
                    case -264:
                        semanticResult = -264;
                        msg = "Error.DeviceFileNotFound";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -208:
                        semanticResult = -208;
                        msg = "Error.DataCorrupted";
                        break;
                    case -2:
                        semanticResult = -2;
                        msg = "Error.GenericCommFailure";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }

        } finally {
            LOGGER.fine("    rmDir returned: " + result);
        }
    }

    /**
     * Rename a file or directory from the node
     *
     * @param deviceID
     * @param fullPath full directory path to rename on the node
     * @param newName the new name, used for logging.
     * @param newName2Use the new name passed to NavNet.
     * @throws NodeCommException when there's an error renaming the file.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void rename(final INodeID deviceID, final String fullPath, final String newName, final String newName2Use)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        int result = 0;
        try {
            if (node == null) {
                throw new NodeNotResponsiveException();
            }

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            LOGGER.fine("Calling NavNet.rename for node=" + nodeHandleToString(node) + " path= " + fullPath + " new path= " + newName);
            // Only newName2Use is sent to the node; newName appears only in the log.
            result = NavNet.rename(con, op, fullPath, newName2Use);
            NavNet.destroyOperationHandle(op);
            removeSyncConnection(node);
            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -285:
                        semanticResult = -285;
                        msg = "Error.IllegalCharName";
                        break;
                    case -283:
                        semanticResult = -283;
                        msg = "Error.DeviceVersionSubfoldersRule";
                        break;
                    case -282:
                        semanticResult = -282;
                        msg = "Error.RenamePathTooLong";
                        break;
                    case -279:
                        semanticResult = -279;
                        msg = "Error.RenameAlreadyExists";
                        break;
                    case -276:
                        semanticResult = -276;
                        msg = "Error.RenameInvalidFile";
                        break;
                    case -273:
                        semanticResult = -273;
                        msg = "Error.Protocol";
                        break;
                    case -270:
                        semanticResult = -270;
                        msg = "Error.RenameInvalidFile";
                        break;
                    case -269:
                        semanticResult = -269;
                        msg = "Error.Busy";
                        break;
                    case -268:
                        semanticResult = -268;
                        msg = "Error.InvalidNodeHandle";
                        break;
                    case -259:
                        semanticResult = -259;
                        msg = "Error.NodeUnresponsive";
                        break;
                    case -258:
                        semanticResult = -258;
                        msg = "Error.IncompleteTransaction";
                        break;
                    case -208:
                        semanticResult = -208;
                        msg = "Error.DataCorrupted";
                        break;
                    case -2:
                        semanticResult = -2;
                        msg = "Error.GenericCommFailure";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } finally {
            LOGGER.fine("    rename returned: " + result);
        }
    }

    /**
     * installs an OS on the node.
     *
     * @param deviceID
     * @param osFileFullPath the OS file full path.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void installOS(final INodeID deviceID, final String osFileFullPath, final IProgressListener status) throws NodeNotResponsiveException, NodeCommException {
        installOperation(deviceID, osFileFullPath, status, true);
    }

    /**
     * installs a dictionary on the node.
     *
     * @param deviceID
     * @param osFileFullPath the dictionary file full path.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     */
    @Override
    public void installDictionary(final INodeID deviceID, final String osFileFullPath, final IProgressListener status)
        throws NodeNotResponsiveException, NodeCommException {
        installOperation(deviceID, osFileFullPath, status, false);
    }

    /**
     * Deletes a file from a node. If the path is a folder, the folder is removed instead.
     *
     * @param deviceID the node to delete the file
     * @param filePath the file path
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    @Override
    public void deleteFileFromNode(final INodeID deviceID, final String filePath) throws NodeNotResponsiveException, NodeCommException {

        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            ConnectionHandle con = getSyncConnection(node);
            OpHandle op = NavNet.createOperationHandle();
            LOGGER.fine("Calling NavNet.deleteFile for node=" + nodeHandleToString(node) + " filePath=" + filePath);
            int result = NavNet.deleteFile(con, op, filePath);
            LOGGER.fine("NavNet.deleteFile for node=" + nodeHandleToString(node) + " filePath=" + filePath + " returned result=" + result);
            // Releases the connection the delete used; the fallback below opens a fresh one.
            NavNet.destroyOperationHandle(op);
            releaseConnection(deviceID);
            // A failed delete is retried as rmDir when the path turns out to be a folder. Every
            // error thrown from here uses semantic code -5, whatever the NavNet code was.
            if (result < 0) {
                con = getSyncConnection(node);
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";

                // Returns IS_FOLDER, IS_FILE or the raw NavNet error. It throws
                // NodeNotResponsiveException if the node has gone.
                final int res = isFolderPath(deviceID, filePath);

                if (res == IS_FOLDER) {
                    op = NavNet.createOperationHandle();

                    LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(node) + " filePath=" + filePath);
                    result = NavNet.rmDir(con, op, filePath);
                    LOGGER.fine("NavNet.rmDir for node=" + nodeHandleToString(node) + " filePath=" + filePath + " returned result=" + result);
                    NavNet.destroyOperationHandle(op);

                    if (isLostConnectivityResult(result)) {
                        throw new NodeNotResponsiveException();
                    }
                    if (result < 0) {
                        switch (result) {
                            case -282:
                                msg = "Error.RenamePathTooLong";
                                break;
                            case -280:
                                msg = "Error.DirectoryNotEmpty";
                                break;
                            case -277:
                                msg = "Error.DeviceFileXfer.PermissionDenied";
                                break;
                            case -270:
                                msg = "SendFile.UnsupportedFilesSkipped.Message";
                                break;
                            case -269:
                                msg = "Error.Busy";
                                break;
                            case -264:
                                msg = "Error.DeviceFileNotFound";
                                break;
                            default:
                                break;
                        }
                        semanticResult = -5;
                        throw new NodeCommException(msg, semanticResult);
                    }
                } else {
                    // A non-.csv path that is not a folder always throws here, using the code of
                    // the failed delete. A .csv path falls through to the check below.
                    if (!filePath.endsWith(".csv")) {
                        if (isLostConnectivityResult(result)) {
                            throw new NodeNotResponsiveException();
                        }
                        switch (result) {
                            case -277:
                                msg = "Error.DeviceFileXfer.PermissionDenied";
                                break;
                            case -270:
                                msg = "SendFile.UnsupportedFilesSkipped.Message";
                                break;
                            case -264:
                                msg = "Error.DeviceFileNotFound";
                                break;
                            default:
                                break;
                        }
                        semanticResult = -5;
                        throw new NodeCommException(msg, semanticResult);
                    }
                }

                // Only reached for a .csv path, or a folder whose rmDir succeeded. A .csv path
                // throws only when isFolderPath itself failed. A failed delete of an existing .csv
                // file therefore returns normally.
                if (res < 0) {
                    switch (res) {
                        case -282:
                            msg = "Error.RenamePathTooLong";
                            break;
                        case -280:
                            msg = "Error.DirectoryNotEmpty";
                            break;
                        case -277:
                            msg = "Error.DeviceFileXfer.PermissionDenied";
                            break;
                        case -270:
                            msg = "SendFile.UnsupportedFilesSkipped.Message";
                            break;
                        case -269:
                            msg = "Error.Busy";
                            break;
                        case -264:
                            msg = "Error.DeviceFileNotFound";
                            break;
                        default:
                            break;
                    }
                    semanticResult = -5;
                    throw new NodeCommException(msg, semanticResult);
                }
            }
        } else {
            throw new NodeNotResponsiveException();
        }
    }

    /**
     * A method that returns the names of the directories and files contained in a directory on
     * the node.
     *
     * @param deviceID the node to interact.
     * @param folderName the folder name to list all children in.
     * @return a String array of the names of all files and directories contained in the folderName
     *         parameter.
     *         <p>
     *         if the folderName parameter contains an invalid directory, this method returns null.
     * @throws NodeCommException
     * @throws NodeNotResponsiveException
     */
    @Override
    public String[] listChildren(final INodeID deviceID, final String folderName) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        final FileAttributes fattrs = new FileAttributes();
        final Vector<String> children = new Vector<String>();
        // One 1 KB buffer is reused for every entry. Bytes left over from a longer earlier name
        // stay after the terminating NUL, which is why each name is cut at its first NUL.
        final byte[] dirEntryName = new byte[KILOBYTE];

        if (node != null) {

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();
            int result = NavNet.dirEnumInit(con, op, folderName);
            // Unlike enumDirectory, any positive result keeps the enumeration going.
            while (result > 0) {
                result = NavNet.dirEnumNext(op, dirEntryName, dirEntryName.length, fattrs);
                if (result > 0) {
                    try {
                        String entryName = new String(dirEntryName, "UTF-8");
                        // Cut off any garbage after the first embedded-null char in this entryName.
                        entryName = entryName.substring(0, entryName.indexOf(0));
                        children.add(entryName);
                    } catch (final Exception e) {
                        LOGGER.severe("listChildren() could not parse dirEntryName as a UTF-8 encoded string!");
                    }
                }
            }

            NavNet.dirEnumDone(op);
            NavNet.destroyOperationHandle(op);

            // A missing folder gives null rather than an exception, as documented. -274 is the
            // normal end and is not an error.
            if (result == -264) {
                return null;
            }
            if ((result < 0) && (result != -274)) {
                if (isLostConnectivityResult(result)) {
                    throw new NodeNotResponsiveException();
                }
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";

                if (result == -270) {
                    semanticResult = -270;
                    msg = "SendFile.UnsupportedFilesSkipped.Message";
                } else if (result == -264) {
                    semanticResult = -264;
                    msg = "Error.DeviceFileNotFound";
                }
                throw new NodeCommException(msg, semanticResult);
            }

            return children.toArray(new String[children.size()]);
        } else {
            throw new NodeNotResponsiveException();
        }

    }

    /**
     * Converts an string hex hexpression of an electronic id to a byte array. Electronic id string
     * represent its value in big endian format.
     *
     * @param eidAsString to convert to a byte array.
     * @return a byte array representing the electronic id.
     */

    private static byte[] eidStringToByteArray(final String eidAsString) {
        // The input must be upper-case hexadecimal; other characters are not checked. An odd
        // length gets a leading '0', so "ABC" becomes "0ABC" and then the bytes {0x0A, 0xBC}.
        // Bytes come out in the string's big-endian order.
        String localEidAsString = eidAsString;
        int numBytes = localEidAsString.length() / 2;

        if ((localEidAsString.length() % 2) == 1) {
            localEidAsString = "0" + localEidAsString;
            ++numBytes;
        }

        final byte[] eidAsBytes = new byte[numBytes];

        for (int i = 0; i < numBytes; ++i) {
            char aChar = localEidAsString.charAt(i * 2);
            if ((aChar >= '0') && (aChar <= '9')) {
                eidAsBytes[i] = (byte) ((aChar - '0') * 16);
            } else {
                eidAsBytes[i] = (byte) ((aChar - 'A' + 10) * 16);
            }

            aChar = localEidAsString.charAt((i * 2) + 1);
            if ((aChar >= '0') && (aChar <= '9')) {
                eidAsBytes[i] |= (byte) (aChar - '0');
            } else {
                eidAsBytes[i] |= (byte) (aChar - 'A' + 10);
            }
        }

        return eidAsBytes;
    }

    /**
     * Helper method for debugging.
     *
     * @return the hash code of the NodeHandle in hex.
     */

    private String nodeHandleToString(final NodeHandle node) {
        String result;

        // Might be null (at disconnection).
        if (node == null) {
            result = "NULL";
        } else {
            result = Integer.toHexString(node.hashCode());
        }
        return result;
    }

    /**
     * Sets the operation progress to its maximum.
     *
     * @param op it's the operation handle.
     */

    private void setOperationMaxProgress(final OpHandle op) {
        // Lets the polling loops in GetProgressUpdateThread and ProgressRunner see completion and
        // stop.
        NavNet.setOperationProgress(op, TOTAL_PROGRESS);
    }

    /**
     * Send a key event to a node using the key event service provided by NavNet.
     *
     * @param deviceID the node to send the event to.
     * @param event key stroke event.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     * @throws NodeCommException in case of an error occurred.
     */

    @Override
    public void sendEventToNode(final INodeID deviceID, final IEvent event) throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle connectedNode = nodes.get(deviceID);

        if (connectedNode != null) {
            // The event must be an NspireVirtualKeyStroke, or the cast throws ClassCastException.
            // Its key code must have at least 3 bytes, because indexes 0, 1 and 2 are read.
            final NspireVirtualKeyStroke key = (NspireVirtualKeyStroke) event;
            final byte[] keyBytesCode = key.getKeyCode();

            if (keyBytesCode != null) {

                final ConnectionHandle ch = new ConnectionHandle();
                // 16450 is the port for the key event service; the connection is opened for this
                // one event.
                int result = NavNet.connect(connectedNode, 16450, ch);

                if (result == 1) {
                    // write header command
                    result = NavNet.write(ch, NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND, NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND.length);

                    if (result == 1) {
                        // write event
                        final byte[] keyEvent = new byte[] { 0x00, 0x00, 0x00, 0x00, (byte) (key.getEventType() & AND_OPERAND_FF), 0x02, (byte) (keyBytesCode[0] & AND_OPERAND_FF), 0x00,
                            (byte) (keyBytesCode[1] & AND_OPERAND_FF), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                            (byte) (keyBytesCode[2] & AND_OPERAND_FF), 0x00 };

                        result = NavNet.write(ch, keyEvent, keyEvent.length);
                        if (result != 1) {
                            NavNet.disconnect(ch);
                            if (isLostConnectivityResult(result)) {
                                throw new NodeNotResponsiveException();
                            } else {
                                throw new NodeCommException("Sending key event failure ", -1);
                            }
                        }

                        // give some time for the HH to process this request before disconnect
                        try {
                            Thread.sleep(250);
                        } catch (final InterruptedException ie) {
                            // no op
                        }

                    } else {
                        NavNet.disconnect(ch);
                        if (isLostConnectivityResult(result)) {
                            throw new NodeNotResponsiveException();
                        } else {
                            throw new NodeCommException("Sending key event command failure ", -1);
                        }
                    }
                } else {
                    if (isLostConnectivityResult(result)) {
                        throw new NodeNotResponsiveException();
                    } else {
                        throw new NodeCommException("Connectig to TE service failed ", -1);
                    }
                }
                NavNet.disconnect(ch);

            } else {
                throw new NodeCommException("Can not send null key object to device ", -1);

            }

        } else {
            throw new NodeNotResponsiveException();
        }

    }

    /**
     * Stops the login service if it is running and shuts down the NavNet Java Layer. Only the
     * first call has an effect.
     */
    @Override
    public synchronized void shutdown() {
        // Only the first call does anything. The flag is set even when NavNet.shutdown fails, so
        // shutdown is never retried. The singleton stays set, so init cannot be called again
        // either.
        if (!shutdownCalled) {
            // The login service is stopped before NavNet is shut down.
            if (loginServiceStarted) {
                LOGGER.info("Stopping login service...");
                stopLoginService();
            }
            LOGGER.info("Calling NavNet.shutdown...");
            int result;
            if ((result = NavNet.shutdown()) < 0) {
                LOGGER.severe("NavNet.shutdown failed with return code: " + result);
            }

            shutdownCalled = true;
        } else {
            LOGGER.info("NavNet.shutdown was already Called");
        }
    }

    /**
     * Indicates whether a node is still connected or not
     *
     * @param nodeID it's the node to check
     * @return true if the node is still connected; otherwise it returns false.
     */
    @Override
    public boolean isConnected(final INodeID nodeID) {
        boolean isConnected = false;
        // Only NavNetNodeID instances can be reported as connected. Any other INodeID
        // implementation gives false even if it is present in the map.
        if ((null != nodeID) && (nodeID instanceof NavNetNodeID) && (null != nodes.get(nodeID))) {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Send a message to a node using the message service provided by NavNet. Sending a message
     * is a synchronous operation
     *
     * @param nodeID it's the node where the message will be sent
     * @param data the array of bytes representing the data to send
     * @param length indicate the message length
     */

    private void sendMessageToNode(final INodeID nodeID, final byte[] data, final int length) throws NodeNotResponsiveException {

        // Synchronous. A node missing from the map returns silently. A failed connect or write
        // throws NodeNotResponsiveException.
        if ((null == nodeID) || (null == data)) {
            throw new IllegalArgumentException("node and / or data can not be null...");
        }

        final NodeHandle connectedNode = nodes.get(nodeID);
        if (connectedNode != null) {

            final ConnectionHandle ch = new ConnectionHandle();
            // 16465 is the port for the node's message service, the same port startMessageService
            // listens on.
            int result = NavNet.connect(connectedNode, 16465, ch);

            if (result == 1) {

                // Only the first length bytes of data are written, so length must not exceed
                // data.length.
                result = NavNet.write(ch, data, length);

            } else {
                LOGGER.log(Level.SEVERE, "Unable to connect to Navnet Msg service" + nodeHandleToString(connectedNode));

                throw new NodeNotResponsiveException();
            }
            NavNet.disconnect(ch);

            if (result == 1) {

                LOGGER.log(Level.INFO, "Message sent to " + nodeHandleToString(connectedNode) + "msg:" + data[0] + " Thread id: " + Thread.currentThread().getId());
            } else {
                LOGGER.log(Level.SEVERE, "Unable to send message to " + nodeHandleToString(connectedNode));

                throw new NodeNotResponsiveException();
            }
        }
    }

    /**
     * Send a message to a node using the message service provided by NavNet. Start a thread in
     * background to send message
     *
     * @param nodeID it's the node where the message will be sent
     * @param data the array of bytes representing the data to send
     * @param length indicate the message length
     */

    private void sendMessageToNodeAsync(final INodeID nodeID, final byte[] data, final int length) {

        // Any NodeNotResponsiveException is dropped on the background thread, so callers cannot
        // learn whether the message arrived. A node missing from the map sends nothing.
        if ((null == nodeID) || (null == data)) {
            throw new IllegalArgumentException("node and / or data can not be null...");
        }

        final NodeHandle connectedNode = nodes.get(nodeID);
        if (connectedNode != null) {
            new Thread("Sending message to " + nodeID) {
                @Override
                public void run() {
                    try {
                        sendMessageToNode(nodeID, data, length);
                    } catch (final NodeNotResponsiveException nnre) {
                        // ignored
                    }
                }
            }.start();
        }

    }

    /**
     * Sends the transfer state message matching the given state to the node.
     *
     * @param nodeID it's the node where the message will be sent
     * @param state 0 for start, 1 for stop, 2 for finished
     */

    @Override
    public void updateTransferState(final INodeID nodeID, final int state) throws NodeNotResponsiveException {

        byte[] data = null;

        // State 0 is start, 1 is stop and 2 is finished. Any other value throws
        // IllegalArgumentException before anything is sent.
        switch (state) {
            case 0:
                data = MessageFactory.createTransferStartStateMessage().toByteArray();
                break;
            case 1:
                data = MessageFactory.createTransferStopStateMessage().toByteArray();
                break;
            case 2:
                data = MessageFactory.createTransferFinishedStateMessage().toByteArray();
                break;
            default:
                break;
        }

        if (null == data) {
            throw new IllegalArgumentException("Invalid state value...");
        }

        sendMessageToNodeAsync(nodeID, data, data.length);
    }

    /**
     * Use to determine transport type of a given NavNetNodeID
     *
     * @param deviceID it's the node to determine its transport type
     * @return true if the node is connected via USB; otherwise it returns false.
     */
    public boolean isUSBConnection(final NavNetNodeID deviceID) {

        if (null == deviceID) {
            throw new IllegalArgumentException("Invalid NavNetNodeID object");
        }

        final NodeHandle nodeHandle = nodes.get(deviceID);
        if (null == nodeHandle) {
            throw new IllegalArgumentException("Invalid NavNetNodeID object");
        }

        // A transport code of 1 means USB; any other code gives false.
        return NavNet.getCurrentTransport(nodeHandle) == 1;
    }

    /**
     * Private helper method that determines whether a file handle represents an OS or not.
     *
     * @param deviceID deviceID of the device to install the OS to.
     * @param sourceFilePath File representing the source file.
     * @return True if the file represents an OS, false otherwise.
     */
    private boolean isOSFile(final INodeID deviceID, final String sourceFilePath) {

        boolean isOS = false;
        // Falls back to a live query, which also fills the cache. If that fails, the error is
        // printed and the file is treated as not an OS.
        INodeInfo deviceInfo = getNodeInfoCached(deviceID);
        if (deviceInfo == null) {
            try {
                deviceInfo = getNodeInfo(deviceID);
            } catch (final NodeCommException e) {
                e.printStackTrace();
            } catch (final NodeNotResponsiveException e) {
                e.printStackTrace();
            }
        }
        if (deviceInfo != null) {
            String ext = FileUtils.getExtension(sourceFilePath);
            if (ext != null) {
                for (final String osExt : deviceInfo.getNodeFilesInfo().getOsExtensions()) {
                    // Each OS extension from the node info is used as a regular expression, and it
                    // must match the whole extension string.
                    if (ext.matches(osExt)) {
                        isOS = true;
                        return isOS;
                    }
                }
            }
        }
        return isOS;
    }

    /**
     * Retrieves the cached node info for the given deviceID. If the node's info has not yet been
     * retrieved, this method will return null.
     *
     * @param deviceID
     * @return the node's info if it is cached, otherwise null.
     */

    public INodeInfo getNodeInfoCached(final INodeID deviceID) {
        return deviceInfoMap.get(deviceID);
    }

    /**
     * Open a class session. The authenticator will be used for login.
     *
     * @param authenticator - set authenticator for message login service.
     * @see #startLoginService
     * @throws IllegalStateException if a class session is already started
     */

    @Override
    public void startClassSession(final IAuthenticator authenticator) {
        // Check to see if called with invalid parameters
        if (authenticator == null) {
            throw new IllegalArgumentException("authenticator cannot be null");
        }
        // A second session cannot start until endClassSession clears the authenticator. This
        // check-then-set is not synchronized.
        if (this.authenticator != null) {
            throw new IllegalStateException("cannot start a class while another class is already started");
        }

        this.authenticator = authenticator;

    }

    /**
     * Close the current class session.
     */

    @Override
    public void endClassSession() {
        // Once cleared, SyncListener refuses incoming files with -5 and loginAction returns -5.
        if (authenticator != null) {
            authenticator = null;
        }
    }

    /**
     * Quick-poll message layout: byte 0 is the command and byte 1 the state. Bytes 4 to 35 hold
     * the 32 GUID characters, and the response text starts at RESPONSE_OFFSET, 4 + 32 = 36.
     */
    private final int QUICK_POLL_CMD = 0x36;
    private final int GUID_LENGTH = 32;
    private final int HEADER_LENGTH = 4;
    private final int RESPONSE_OFFSET = HEADER_LENGTH + GUID_LENGTH;
    private final byte WORKING = (byte) 0x00;

    private static final byte NAV_POLL_START = (byte) 0x35;
    private static final byte NAV_POLL_STOP = (byte) 0x34;
    private static final byte NAV_MONITOR_START = (byte) 0x50;
    private static final byte NAV_MONITOR_STOP = (byte) 0x51;
    private static final byte NAV_PAUSE = (byte) 0x37;
    private static final byte NAV_RESUME = (byte) 0x39;

    private static final byte WCM_AP_LIST_CONTROL = (byte) 0xF2;
    private static final byte WCM_AP_LIST_ADD = (byte) 0x00;
    private static final byte WCM_AP_LIST_REMOVE_ALL = (byte) 0x01;

    /**
     * Start accepting connections to the message service. Use addResponseListener to interact with
     * this method.
     */

    public void startMessageService() {
        final Context context = new Context();

        // The callback handles one message per connection and disconnects it at the end, whatever
        // path it takes.
        final int retval = NavNet.startService(16465, context, new ServiceCallbackListener() {

            @Override
            public void serviceCallback(final ConnectionHandle connectionHandle, final Context context) {
                LOGGER.fine("message service handler called");

                final byte[] data = new byte[MESSAGE_LENGTH];
                final IntegerBox length = new IntegerBox(MESSAGE_LENGTH);
                final NodeHandle nodeHandle = new NodeHandle();

                // First get the node handle for the connection handle.
                final int result = NavNet.getNodeHandle(connectionHandle, nodeHandle);
                // The message is only parsed when its node handle maps to a known deviceID;
                // otherwise the known handles are logged.
                if (result == 1) {

                    final INodeID deviceID = nodes.get(nodeHandle);

                    if (deviceID != null) {

                        final int readResult = NavNet.read(connectionHandle, 0L, data, length);
                        final int lengthResult = length.getValue();
                        // A message needs more than 2 bytes to be parsed; shorter reads are only
                        // logged.
                        if ((readResult == 1) && (lengthResult > 2)) {

                            // first byte is the command
                            int pos = 0;
                            final int command = data[pos++];
                            if (LOGGER.isLoggable(Level.FINE)) {

                                LOGGER.fine("COMMAND " + command);
                            }
                            // Bytes 1 to 16 form a 16-byte GUID written as 32 lower-case hex
                            // digits. Each byte is padded to two digits, so 0x0A becomes "0a". The
                            // response text starts at byte 17.
                            if (command == 66) {
                                try {
                                    final String response = new String(data, 17, length.getValue() - 17, "UTF-8");
                                    final StringBuffer guidBuffer = new StringBuffer(GUID_LENGTH);
                                    for (int i = 1; i < 17; i++) {
                                        final String s = Integer.toHexString(data[i] & AND_OPERAND_FF);
                                        if (s.length() < 2) {
                                            guidBuffer.append('0');
                                        }
                                        guidBuffer.append(s);
                                    }

                                    fireResponseChange(deviceID, guidBuffer.toString(), response);
                                } catch (final UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (command == QUICK_POLL_CMD) {
                                try {
                                    if (length.getValue() >= GUID_LENGTH) {
                                        final String response = new String(data, RESPONSE_OFFSET, length.getValue() - RESPONSE_OFFSET, "UTF-8");
                                        final StringBuffer guidBuffer = new StringBuffer(GUID_LENGTH);
                                        for (int i = HEADER_LENGTH; i < RESPONSE_OFFSET; i++) {
                                            guidBuffer.append((char) data[i]);
                                        }
                                        // WORKING in byte 1 reports a change in progress; any
                                        // other value is treated as a final submit.
                                        if (data[1] == WORKING) {
                                            fireResponseChange(deviceID, guidBuffer.toString(), response);
                                        } else {
                                            fireResponseSubmit(deviceID, guidBuffer.toString(), response);
                                        }
                                    }
                                } catch (final Exception e) {
                                    LOGGER.log(Level.SEVERE, "Error parsing quick poll message", e);
                                }
                            } else {
                                LOGGER.info("unknown command value=" + command);
                            }
                        } else {
                            LOGGER.info("read failed result=" + readResult);
                        }
                    } else {
                        LOGGER.info("DeviceID was null for nodeHandle=" + nodeHandle.getCPtr());
                        LOGGER.info("Known nodes:");

                        for (final NodeHandle nh : nodes.getNodes()) {
                            LOGGER.info("  node:" + nh.getCPtr());
                        }
                    }
                } else {
                    LOGGER.info("get node handle failed result=" + result);
                }
                // we get one connection per response
                NavNet.disconnect(connectionHandle);
            }
        });

        LOGGER.info("startService(MESSAGE_SERVICE) returned: " + retval);

    }

    /**
     * This function adds a node and informs listeners a node has been added.
     */

    private void addNode(final NodeNotificationEvent notificationEvent) {
        // Registers a newly attached node and tells listeners about it. Demo handles get synthetic
        // info built locally. Real handles are queried with retries.
        NodeInfo nodeInfo = new NodeInfo();
        final NodeHandle node = notificationEvent.getNodeHandle();

        int result = 0;

        if (node instanceof DummyNodeHandle) {

            // For demo handles, getCPtr is the 1-based pool position set in generateDummyPool
            // (1..60). getDummyNodeInfo turns it into an index into dummyIds.
            nodeInfo = getDummyNodeInfo(nodeInfo, Integer.parseInt(String.valueOf(node.getCPtr())), ((DummyNodeHandle) node).getDeviceType());
            result = 1;

        } else {
            result = stubbornGetNodeInfo(node, nodeInfo, notificationEvent);
        }

        if (result > 0) {
            // Fill out the electronic ID.
            final byte deviceCode = (byte) nodeInfo.getDeviceCode();
            final byte[] eidAsBytes = eidStringToByteArray(nodeInfo.getElectronicId());

            // Register the node.
            final INodeID deviceID = new NavNetNodeID(deviceCode, eidAsBytes);

            // True only when this handle is already mapped to an ID with the same text, and that
            // ID already maps back to this handle. A repeated attach for the same pair is then
            // logged and ignored.
            final boolean validate = validateHandleId(node, deviceID);

            if (!validate) {

                // Clears whatever this handle was mapped to before, and fires a disconnect for it
                // if it had an ID. The new pairing then replaces it instead of sitting beside it
                // in the NodeMap.
                removeNode(notificationEvent);
                LOGGER.severe("ADDING NODE, DeviceId: " + deviceID + ",  NodeHandle: " + node.getCPtr() + ", Cradle ID: " + nodeInfo.getCradleID());
                // The new pairing must be in place before releaseConnection, which finds the node
                // handle by deviceID.
                deviceInfoMap.put(deviceID, new NavNetNodeInfo(nodeInfo));
                nodes.put(node, deviceID);

                // Drop any stale sync connection for the device.
                releaseConnection(deviceID);

                fireNodeConnected(deviceID);
                registerEvent(node, deviceID, CONNECTION_REGISTER);
            } else {
                LOGGER.severe("We are adding the same deviceID and handle ---> DEVICE: " + deviceID + " HANDLE: " + node.getCPtr());
            }
            // we could not get the node info.
        } else {
            LOGGER.severe("Could not get the node info for node handle: " + node.getCPtr());
            // No deviceID is known yet, so the statistics entry for this handle is created with a
            // null ID.
            registerEvent(node, null, CONNECTION_FAIL_REGISTER);
        }
    }

    /**
     * This method validates if the handle is already connected or not.
     */
    private synchronized boolean validateHandleId(final NodeHandle node, final INodeID deviceID) {
        final NodeHandle handleValidate = nodes.get(deviceID);
        final INodeID idValidate = nodes.get(node);

        if ((((handleValidate != null) && (idValidate != null)) && (handleValidate.getCPtr() == node.getCPtr()))
            && (idValidate.toString().equals(deviceID.toString()))) {

            return true;

        }
        return false;
    }

    /**
     * This function is the opposite of addNode(). Informs listeners a node has been removed.
     */

    private void removeNode(final NodeNotificationEvent notificationEvent) {
        // Looks up the ID before removing the pairing; after remove the handle no longer resolves.
        final INodeID deviceID = nodes.get(notificationEvent.getNodeHandle());
        nodes.remove(notificationEvent.getNodeHandle());
        // Only the cached entry is dropped. Unlike removeSyncConnection, NavNet.disconnect is not
        // called for it here.
        this.node2SyncConnection.remove(notificationEvent.getNodeHandle());
        if (deviceID != null) {

            LOGGER.severe("REMOVING NODE, DeviceId: " + deviceID + ",  NodeHandle: " + notificationEvent.getNodeHandle().getCPtr() + ", Cradle ID: "
                + deviceInfoMap.get(deviceID).getWirelessInfo().getCradleId());

            deviceInfoMap.remove(deviceID);

            // Notifies the disconnection.
            fireNodeDisconnected(deviceID);

            // Statistics stay keyed by node handle, so a later attach under the same handle adds
            // to the same object.
            registerEvent(notificationEvent.getNodeHandle(), deviceID, DISCONNECTION_REGISTER);
        }
    }

    public String dumpDevices() {
        return nodes.dumpDevices();
    }

    /**
     * Map nodes to and from device IDs.
     */

    private class NodeMap {

        // Map from nodes to device IDs.
        private final Map<NodeHandle, INodeID> node2Device = Collections.synchronizedMap(new HashMap<NodeHandle, INodeID>());
        // Map from device ID to nodes.
        private final Map<INodeID, NodeHandle> device2Node = Collections.synchronizedMap(new HashMap<INodeID, NodeHandle>());

        /**
         * Set the DeviceID for a node.
         *
         * @param nodeHandle
         * @param deviceID
         */

        public synchronized void put(final NodeHandle nodeHandle, final INodeID deviceID) {
            // put does not clear earlier pairings. If a handle or ID is re-paired without removing
            // the old handle first, the two maps disagree. addNode calls removeNode before put for
            // this reason.
            LOGGER.fine("Doing a Put in node2Device - Node Handle: " + nodeHandle.getCPtr() + "   Device ID: " + deviceID);
            node2Device.put(nodeHandle, deviceID);
            LOGGER.fine("Doing a Put in device2Node - Node Handle: " + nodeHandle.getCPtr() + "   Device ID: " + deviceID);
            device2Node.put(deviceID, nodeHandle);
        }

        /**
         * Removes by handle only. The reverse entry is found through the forward map, so a handle
         * with no entry leaves both maps untouched.
         */
        public synchronized void remove(final NodeHandle nodeHandle) {
            LOGGER.severe("remove(NodeHandle)" + nodeHandle.getCPtr());
            if (node2Device.containsKey(nodeHandle)) {
                final INodeID deviceID = node2Device.get(nodeHandle);
                node2Device.remove(nodeHandle);
                device2Node.remove(deviceID);
            }
        }

        /**
         * Get all the known device IDs.
         *
         * @return an array of device IDs.
         */

        public synchronized INodeID[] getDevices() {
            return device2Node.keySet().toArray(new INodeID[device2Node.size()]);
        }

        /**
         * Get all the known nodes.
         *
         * @return an array of node handles.
         */

        public synchronized NodeHandle[] getNodes() {
            return node2Device.keySet().toArray(new NodeHandle[node2Device.size()]);
        }

        /**
         * Get the DeviceID for a node.
         *
         * @param nodeHandle
         * @return the deviceID or null if it is not in our list.
         */

        public synchronized INodeID get(final NodeHandle nodeHandle) {
            return node2Device.get(nodeHandle);
        }

        /**
         * Retrieves the corresponding NodeHandle for a given NodeID object.
         *
         * @param deviceID
         * @return the NodeHandle for the given deviceID.
         */

        public NodeHandle get(final INodeID deviceID) {
            // Not synchronized on the NodeMap. It relies only on the synchronized map, so it can
            // run while a put or remove is halfway through both maps.
            return device2Node.get(deviceID);
        }

        public String dumpDevices() {
            String dump = "Node 2 Device\n";
            for (final NodeHandle key : node2Device.keySet()) {
                dump += key.getCPtr() + ":" + node2Device.get(key) + "\n";
            }

            dump += "Device 2 Node\n";
            for (final INodeID key : device2Node.keySet()) {
                dump += key + ":" + device2Node.get(key).getCPtr() + "\n";
            }

            return dump;

        }

    }

    /**
     * A runnable that update progress through an IProgressListener
     */
    private class ProgressRunner implements Runnable {

        private static final int INTERVAL = 500;
        private static final int MAX_PROGRESS = 100;
        private final IProgressListener listener;
        private final OpHandle op;

        public ProgressRunner(final IProgressListener listener, final OpHandle op) {
            this.listener = listener;
            this.op = op;
        }

        @Override
        public void run() {

            final IntegerBox progress = new IntegerBox();
            // Stops only when NavNet reports TOTAL_PROGRESS; there is no cancel flag. If the
            // listener returns false, cancelOperation is called again on every poll until the
            // operation ends.
            while (progress.getValue() < TOTAL_PROGRESS) {
                NavNet.getOperationProgress(op, progress);
                if (progress.getValue() < TOTAL_PROGRESS) {
                    if (!listener.progressUpdate((progress.getValue() * MAX_PROGRESS) / TOTAL_PROGRESS, MAX_PROGRESS)) {
                        NavNet.cancelOperation(op);
                    }
                    // yield
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (final Exception e) {
                        // no implementation needed
                    }
                }
            }
        }
    }

    /**
     *
     * Implements a Thread that will request the operation progress to NavNet and notify the
     * IProgressListener, unless the operation is cancelled.
     */
    private class GetProgressUpdateThread extends Thread {

        private static final int INTERVAL = 500;
        private static final int MAX_PROGRESS = 100;
        private final IProgressListener listener;
        private final OpHandle op;
        private volatile boolean hasBeenCancelled = false;

        public GetProgressUpdateThread(final IProgressListener listener, final OpHandle op) {
            super();
            setName("ProgressMonitorThread");
            this.listener = listener;
            this.op = op;
        }

        void cancel() {
            this.hasBeenCancelled = true;
        }

        @Override
        public void run() {

            final IntegerBox progress = new IntegerBox();
            // Ends on completion or cancel. Callers cancel and then join, so a join can wait up to
            // one INTERVAL of sleep.
            while (!hasBeenCancelled && (progress.getValue() < TOTAL_PROGRESS)) {
                NavNet.getOperationProgress(op, progress);
                if (progress.getValue() < TOTAL_PROGRESS) {
                    // Progress is scaled to percent, so 2500 is reported as 25. A false return
                    // from the listener asks NavNet to cancel the operation.
                    if (!listener.progressUpdate((progress.getValue() * MAX_PROGRESS) / TOTAL_PROGRESS, MAX_PROGRESS)) {
                        NavNet.cancelOperation(op);
                    }
                    // yield
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (final Exception e) {
                        // no implementation needed
                    }
                }
            }
        }
    }

    /**
     * Not supported by this proxy; login is handled by the login service.
     *
     * @throws RuntimeException always.
     */
    @Override
    public int login(final INodeID nodeID, final String username, final String password) throws NodeNotResponsiveException, NodeCommException {
        throw new RuntimeException("This should not be called for NavnetCommProxy...");
    }

    /**
     * Not supported by this proxy.
     *
     * @throws RuntimeException always.
     */
    @Override
    public void logout(final INodeID nodeID) throws NodeNotResponsiveException, NodeCommException {
        throw new RuntimeException("This should not be called for NavnetCommProxy...");
    }

    /**
     * Not implemented.
     *
     * @throws RuntimeException always.
     */

    @Override
    public void reportResponseChange(final INodeID nodeID, final String guid, final String response, final boolean finalResponse)
        throws NodeNotResponsiveException, NodeCommException {
        throw new RuntimeException("method not implemented yet");

    }

    /**
     * Get the screen of the device as an ICommproxyNodeScreen image.
     *
     * @param deviceID - Device ID
     * @param wholeScreen - Request the entire screen
     * @return ICommproxyNodeScreen
     * @throws NodeNotResponsiveException
     */
    @Override
    public ICommproxyNodeScreen getScreen(final INodeID deviceID, final boolean wholeScreen)
        throws NodeNotResponsiveException {
        OpHandle opHandle = null;
        // Needs the node info to be cached already (by addNode or getNodeInfo). An uncached ID,
        // such as that of a handheld that has detached, gives NodeNotResponsiveException.
        final NavNetNodeInfo cachedInfo = (NavNetNodeInfo) getNodeInfoCached(deviceID);
        if (cachedInfo == null) {
            throw new NodeNotResponsiveException();
        }
        final NodeInfo nInfo = cachedInfo.getNodeInfo();

        final IntegerBox byteLength = new IntegerBox();
        Rectangle rect = new Rectangle();

        final int width = nInfo.getScreen().getWidth();
        final int height = nInfo.getScreen().getHeight();
        final int bitsPerPixel = nInfo.getScreen().getBitsPerPixel();

        // Buffer size is bits per pixel × width × height / 8. For example, 4 bpp at 320×240 gives
        // 38400 bytes, and 16 bpp gives 153600.
        final byte[] imgArr = new byte[(bitsPerPixel * width * height) / BITS_PER_BYTES];
        ICommproxyNodeScreen navnetNodeScreen = null;
        BufferedImage image = null;

        byteLength.setValue((bitsPerPixel * width * height) / BITS_PER_BYTES);

        opHandle = NavNet.createOperationHandle();

        // Call to navnet
        final int response = NavNet.getNodeScreen((NodeHandle) deviceID.getHandle(), opHandle, imgArr, byteLength, rect);
        NavNet.destroyOperationHandle(opHandle);
        if (response <= 0) {

            throw new NodeNotResponsiveException();
        }

        // get color mode
        if (null != imgArr) {

            // The fill loops assume 4 bits per pixel for grayscale nodes and 16 for color. With
            // any other depth, the bytes read no longer equal the width × height pixels the image
            // holds.
            if (!isColorNode(deviceID)) { // b/w

                image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                final DataBuffer dataBuffer = image.getRaster().getDataBuffer();

                // Convert each byte into 2 pixels
                // (because each byte has the info of 2 pixels one in the 4 HO bits, the other one in the four LOW bits)
                int j = 0;
                for (int i = 0; i < imgArr.length; i++) {
                    // The high nibble is the first pixel. Each nibble is moved into the upper four
                    // bits of an 8-bit gray value, so byte 0x3C gives pixels 0x30 and 0xC0.
                    dataBuffer.setElem(j++, imgArr[i] & 0xF0);
                    dataBuffer.setElem(j++, (imgArr[i] << NIBBLE_SIZE) & 0xF0);
                }

            } else { // color

                image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_565_RGB);

                final DataBuffer dataBuffer = image.getRaster().getDataBuffer();
                int k = 0;
                for (int i = 0; i < imgArr.length; i += 2) {

                    // Two bytes per pixel, low byte first. Bytes 0x1F, 0xF8 give the RGB 565 value
                    // 0xF81F.
                    dataBuffer.setElem(k++, (imgArr[i] & AND_OPERAND_FF) | ((imgArr[i + 1] & AND_OPERAND_FF) << BITS_PER_BYTES));

                }
            }

            navnetNodeScreen = new NavNetNodeScreen(image);
        }
        return navnetNodeScreen;
    }

    /**
     * Deletes all files from a node except for the Developer Unit folder.
     *
     * @param deviceID the node to delete the files.
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     * @throws NodeCommException when the device return some error response.
     */
    @Override
    public void deleteAllFilesFromNode(final INodeID deviceID) throws NodeNotResponsiveException, NodeCommException {

        final List<String> exempt = new LinkedList<String>();
        // The exempt path is the default root followed by "Developer Unit". The
        // deleteAllFilesFromNode overload with an exempt list does the work.
        exempt.add(getDefaultRoot() + DEVELOPER_UNIT_FOLDER);
        deleteAllFilesFromNode(deviceID, exempt);

    }

    /**
     * Sends the blink on or blink off message to the node.
     *
     * @param nodeID the node send the blink message.
     * @param state true for on and false for off
     * @throws NodeNotResponsiveException when the node disconnects or interact.
     * @throws NodeCommException when the device return some error response.
     */
    @Override
    public void identifyNode(final INodeID nodeID, final boolean state) throws NodeNotResponsiveException, NodeCommException {
        // The ON message is built only when state is true. The send happens in the background, but
        // a node missing from the map throws at once.
        byte[] data = MessageFactory.createBlinkOFFMessage().toByteArray();
        if (state) {
            data = MessageFactory.createBlinkONMessage().toByteArray();
        }
        sendMessage2Node(nodeID, data);
    }

    /**
     * Sends a msg to the HH through the message service in a background thread.
     *
     * @param nodeID the destination node.
     * @param msg the msg to send to the HH.
     * @throws NodeNotResponsiveException if the node disconnected from the network.
     */
    private void sendMessage2Node(final INodeID nodeID, final byte[] msg) throws NodeNotResponsiveException {

        // Unlike sendMessageToNodeAsync, a node missing from the map throws at once. Connect and
        // write failures on the background thread are only logged.
        if ((null == nodeID) || (null == msg)) {
            throw new IllegalArgumentException("node or msg cannot be null...");
        } else {

            final NodeHandle connectedNode = nodes.get(nodeID);

            if (null == connectedNode) {
                throw new NodeNotResponsiveException();
            }

            new Thread("Sending message to " + nodeID) {
                @Override
                public void run() {
                    final ConnectionHandle ch = new ConnectionHandle();
                    int result = NavNet.connect(connectedNode, 16465, ch);

                    if (result == 1) {

                        result = NavNet.write(ch, msg, msg.length);
                        NavNet.disconnect(ch);

                        if (result == 1) {
                            LOGGER.log(Level.FINE, "Message sent to " + printableNodePtr(connectedNode));
                        } else {
                            LOGGER.log(Level.SEVERE, "Unable to send message to " + printableNodePtr(connectedNode));
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, "Unable to connect to Navnet Msg service");
                    }
                }
            }.start();
        }
    }

    private String printableNodePtr(final NodeHandle node) {
        if (node == null) {
            return "NULL";
        }
        return Integer.toHexString(node.hashCode());
    }

    /**
     * Carries the boxes NavNet passed to loginCallback, so loginAction can write its results into
     * them on the connection thread.
     */
    private class LoginObject {

        private NodeHandle nodeHandle;

        private String username;

        private String password;

        private IntegerBox sessionHandle;

        private IntegerBox userType;

        private IntegerBox actions;

        public LoginObject(final NodeHandle nodeHandle, final String username, final String password, final IntegerBox sessionHandle, final IntegerBox userType,
            final IntegerBox actions) {
            this.nodeHandle = nodeHandle;
            this.username = username;
            this.password = password;
            this.sessionHandle = sessionHandle;
            this.userType = userType;
            this.actions = actions;
        }

        public NodeHandle getLoginNodeHandle() {
            return nodeHandle;
        }

        public String getLoginUser() {
            return username;
        }

        public String getLoginPass() {
            return password;
        }

        public IntegerBox getLoginSessionHandle() {
            return sessionHandle;
        }

        public IntegerBox getLoginUserType() {
            return userType;
        }

        public IntegerBox getLoginActions() {
            return actions;
        }

    }

    private class NavNetLoginCallbackListener implements LoginCallbackListener {

        NodeNotificationEvent loginNode;

        /**
         * Runs on NavNet's callback thread and blocks it until the connection thread ends. NavNet
         * reads the return value and the sessionHandle, userType and actions boxes only after this
         * method returns, so they must be filled in first. Routing the login through a
         * ConnectionThread means it waits behind any earlier event for the same node handle. The
         * node is then added before loginAction looks up its deviceID.
         */
        @Override
        public int loginCallback(final NodeHandle nodeHandle, final String username, final String password, final IntegerBox sessionHandle, final IntegerBox userType,
            final IntegerBox actions) {

            LOGGER.info("loginCallback- nodeHandle:" + nodeHandle.getCPtr() + "  username:" + username);

            loginNode = new NodeNotificationEvent(nodeHandle, LOGIN_EVENT);
            final LoginObject loginObject = new LoginObject(nodeHandle, username, password, sessionHandle, userType, actions);

            final ConnectionThread connectionThread = new ConnectionThread(loginNode);

            connectionThread.setLoginObject(loginObject);
            connectionThread.start();

            try {
                // If this wait is interrupted, getLoginResult is read without waiting. It can then
                // still hold its default of 0.
                connectionThread.join();
            } catch (final InterruptedException e) {
            }

            return connectionThread.getLoginResult();
        }

    }

    /**
     * This function checks if login is valid or not and handles the callback.
     */

    public int loginAction(final NodeHandle nodeHandle, final String username, final String password, final IntegerBox sessionHandle, final IntegerBox userType,
        final IntegerBox actions) {
        int loginResult;
        final INodeID deviceID = nodes.get(nodeHandle);
        // Copied to a local, so an endClassSession during the login cannot clear the authenticator
        // halfway through.
        final IAuthenticator auth = authenticator;

        // Note that if we are not currently running a class the authenticator will be null.
        if (auth != null) {
            int handle = 0;
            boolean authenticated = false;
            // A null password means the node is checking an existing session handle, not logging
            // in. Demo connections reach this path because generateConnectionEvent clears their
            // password.
            if (password == null) {
                // Without a password this is a request to validate a session.
                LOGGER.info("VALIDATING... UserName: " + username + " NodeID: " + deviceID + " NodeHandle: "
                    + nodeHandle.getCPtr());

                final boolean isValidSession = auth.validateSession(username, sessionHandle.getValue(), deviceID);
                LOGGER.info("loginCallback-  isValidSession?: " + isValidSession);
                if (isValidSession) {
                    handle = sessionHandle.getValue();
                }
            } else {
                // This is a request to log in. Validate the username and
                // password.
                LOGGER.info("loginCallback valid sesion: ");
                // Demo handles skip password checking but still get a session handle from
                // auth.login.
                if (nodeHandle instanceof DummyNodeHandle) {
                    authenticated = true;
                } else {
                    authenticated = auth.authenticate(username, password);
                }
                if (authenticated) {
                    handle = auth.login(username, deviceID);
                }
            }
            // A positive handle is the only success. The output boxes are written only then, with
            // userType 1 for a teacher and 2 for a student.
            if (handle > 0) {
                // Set the parameters to be returned.
                sessionHandle.setValue(handle);
                userType.setValue(auth.isTeacher(username) ? USERTYPE_TEACHER : USERTYPE_STUDENT);
                actions.setValue(0);
                loginResult = 1;
                registerEvent(nodeHandle, deviceID, LOGIN_REGISTER);
            } else {
                loginResult = -272;
                registerEvent(nodeHandle, deviceID, LOGIN_FAIL_REGISTER);

            }
        } else {
            // With no class session, no statistics event is recorded and NavNet gets -5, which
            // getNavnetMsg maps to Error.InvalidSession.
            loginResult = -5;
        }

        return loginResult;
    }

    /**
     * Return the node type codes that supports this implementation.
     *
     * @return a byte array with the node type codes.
     */

    @Override
    public byte[] getSupportedNodesTypeCodes() {
        return SUPPORTED_NODES_TYPE;
    }

    /**
     * Constructs and sends a quick poll command message by writing directly to the device client
     * connection.
     *
     * @param node the node to request
     * @param resubmit - whether students can resubmit
     * @param allowDocAccess - when true, students can access the teacher document
     * @param qpid - the quick poll id
     */

    @Override
    public void startQuickPoll(final INodeID node, final boolean resubmit, final boolean allowDocAccess, final int qpid) throws NodeNotResponsiveException {

        // Nine bytes: the command, allowDocAccess, resubmit, the fixed 0x04, then qpid in
        // little-endian order and a trailing 0. For example, qpid 0x01020304 is sent as 04 03 02
        // 01.
        final byte[] ret = new byte[9];
        int i = 0;

        ret[i++] = NAV_POLL_START;
        ret[i++] = (byte) (allowDocAccess ? 0x01 : 0x00);
        ret[i++] = (byte) (resubmit ? 0x01 : 0x00);

        ret[i++] = (byte) 0x04;
        ret[i++] = (byte) (qpid);
        ret[i++] = (byte) (qpid >> 8);
        ret[i++] = (byte) (qpid >> 16);
        ret[i++] = (byte) (qpid >> 24);
        ret[i++] = (byte) 0x00;
        sendMessageToNode(node, ret, 9);
    }

    @Override
    public void stopQuickPoll(final INodeID node) throws NodeNotResponsiveException {
        sendMessageToNode(node, new byte[] { NAV_POLL_STOP }, 1);
    }

    @Override
    public void startMonitoring(final INodeID node) throws NodeNotResponsiveException {
        sendMessageToNode(node, new byte[] { NAV_MONITOR_START }, 1);
    }

    @Override
    public void stopMonitoring(final INodeID node) throws NodeNotResponsiveException {
        sendMessageToNode(node, new byte[] { NAV_MONITOR_STOP }, 1);

    }

    @Override
    public void pauseNodes(final INodeID node) throws NodeCommException, NodeNotResponsiveException {

        sendMessageToNodeAsync(node, new byte[] { NAV_PAUSE }, 1);

    }

    @Override
    public void resumeNodes(final INodeID node) throws NodeCommException, NodeNotResponsiveException {
        sendMessageToNodeAsync(node, new byte[] { NAV_RESUME }, 1);
    }

    @Override
    public void sendNetworkNameToNode(final INodeID nodeID, final String networkName) throws NodeNotResponsiveException {

        // Each char is cut to its low 8 bits, so only single-byte characters arrive intact. The
        // message is 2 bytes longer than the name, so "Lab" is sent as F2 00 'L' 'a' 'b', 5 bytes.
        // A null name throws NullPointerException.
        final char[] networkNameInCharArray = networkName.toCharArray();
        final int length = networkName.length() + 2; // network name length + control byte + operand
        final byte[] message = new byte[length];
        int i = 0;
        message[i] = WCM_AP_LIST_CONTROL;
        i++;
        message[i] = WCM_AP_LIST_ADD;
        for (final char c : networkNameInCharArray) {

            i++;
            message[i] = (byte) c;
        }
        sendMessageToNode(nodeID, message, message.length);
    }

    @Override
    public void clearNetworkNameFromNode(final INodeID nodeID) throws NodeNotResponsiveException {
        // Removes all network names from the node in one message; there is no per-name removal.
        final byte[] message = new byte[] { WCM_AP_LIST_CONTROL, WCM_AP_LIST_REMOVE_ALL };
        sendMessageToNode(nodeID, message, message.length);
    }

    private static byte[] COLOR_TYPES = { 15, 31, 16, 32 };

    /**
     * Color is decided by device type code alone, using COLOR_TYPES. Demo devices use type 15 and
     * therefore count as color.
     */
    public static boolean isColorNode(final INodeID deviceID) {
        boolean isColorNode = false;

        if (null == deviceID) {
            throw new IllegalArgumentException();
        }

        for (final byte colorType : COLOR_TYPES) {
            if (deviceID.getNodeTypeCode() == colorType) {
                isColorNode = true;
                break;
            }
        }
        return isColorNode;
    }

    /**
     * Retrieves User Data File path.
     *
     * @param node the node to retrieve User File path.
     *
     * @return always "/"
     */
    @Override
    public synchronized String getUserDataPath(final INodeID node) {
        return "/";
    }

    /**
     * Checks if a device is still connected. No check is done for this proxy.
     *
     * @param deviceID the device to check responsiveness
     *
     * @return always true
     */

    @Override
    public synchronized boolean isDeviceStillResponsive(final INodeID deviceID) {
        return true;
    }

    /**
     * Throws an appropriate exception depending on the provided result.
     *
     * @throws NodeCommException
     */
    private void getNavnetMsg(final int result) throws NodeCommException {
        // Throws a typed exception for each known NavNet code. Unknown codes, 0 and positive
        // values return normally. -263 and -1 both become StorageFullException.
        String msg = "";
        switch (result) {
            case -288:
                msg = "Error.MultipleCallDifferentProcess";
                throw new MultipleCallsDifferentProcessException(msg, result);
            case -287:
                msg = "Error.MultipleCall";
                throw new MultipleCallsException(msg, result);
            case -285:
                msg = "Error.IllegalCharName";
                throw new IllegalCharInNameException(msg, result);
            case -284:
                msg = "Error.FileType";
                throw new FileTypeException(msg, result);
            case -283:
                msg = "Error.DeviceVersionSubfoldersRule";
                throw new FolderDepthException(msg, result);
            case -282:
                msg = "Error.RenamePathTooLong";
                throw new PathNameTooLongException(msg, result);
            case -281:
                msg = "Error.InvalidPort";
                throw new InvalidPortException(msg, result);
            case -280:
                msg = "Error.DirectoryNotEmpty";
                throw new DirNotEmptyException(msg, result);
            case -279:
                msg = "Error.RenameAlreadyExists";
                throw new PathExistsException(msg, result);
            case -278:
                msg = "Error.DeviceFileXfer.PermissionDenied";
                throw new DestFileNotAccessibleException(msg, result);
            case -277:
                msg = "Error.DeviceFileXfer.PermissionDenied";
                throw new FileNotAccessibleException(msg, result);
            case -276:
                msg = "Error.DeviceFileXfer.Send.BadPath";
                throw new DestInvalidFileException(msg, result);
            case -275:
                msg = "Error.DestinationFileNotFound";
                throw new DestFileNotFoundException(msg, result);
            case -274:
                msg = "Error.EnumDone";
                throw new EnumDoneException(msg, result);
            case -273:
                msg = "Error.Protocol";
                throw new ProtocolException(msg, result);
            case -272:
                msg = "Error.Login";
                throw new LoginException(msg, result);
            case -271:
                msg = "Error.Battery";
                throw new BatteryException(msg, result);
            case -270:
                msg = "SendFile.UnsupportedFilesSkipped.Message";
                throw new InvalidFileException(msg, result);
            case -269:
                msg = "Error.Busy";
                throw new BusyException(msg, result);
            case -268:
                msg = "Error.InvalidNodeHandle";
                throw new InvalidNodeHandleException(msg, result);
            case -267:
                msg = "Error.InvalidState";
                throw new InvalidStateException(msg, result);
            case -266:
                msg = "Error.OperationCancelled";
                throw new OperationCancelledException(msg, result);
            case -265:
                msg = "Error.IllegalArgument";
                throw new IllegalArgumentInNodeException(msg, result);
            case -264:
                msg = "Error.DeviceFileNotFound";
                throw new FileNotFoundInNodeException(msg, result);
            case -263:
                msg = "Error.Rename.DeviceDiskFull";
                throw new StorageFullException(msg, result);
            case -262:
                msg = "Error.NotSupported";
                throw new NotSupportedException(msg, result);
            case -261:
                msg = "Error.DataSizeExceeded";
                throw new DataSizeExceededException(msg, result);
            case -259:
                msg = "Error.NodeUnresponsive";
                throw new NodeUnresponsibleException(msg, result);
            case -258:
                msg = "Error.IncompleteTransaction";
                throw new IncompleteTransactionException(msg, result);
            case -257:
                msg = "Error.InvalidConnection";
                throw new InvalidConnectionException(msg, result);
            case -256:
                msg = "Error.OutMemory";
                throw new OutMemoryException(msg, result);
            case -208:
                msg = "Error.DataCorrupted";
                throw new DataCorruptedException(msg, result);
            case -5:
                msg = "Error.InvalidSession";
                throw new InvalidSessionException(msg, result);
            case -4:
                msg = "Error.NotSubscribed";
                throw new NotSuscribedException(msg, result);
            case -3:
                msg = "Error.Version";
                throw new VersionException(msg, result);
            case -2:
                msg = "Error.GenericCommFailure";
                throw new UnknownException(msg, result);
            case -1:
                msg = "Error.Rename.DeviceDiskFull";
                throw new StorageFullException(msg, result);

            default:
                break;

        }
    }

    /**
     * Add a node connection listener and notify it of the nodes already connected.
     *
     * @param dcl the node connection listener.
     */
    @Override
    public synchronized void addNodeConnectionListener(final INodeConnectionListener dcl) {

        // The replay below runs whether or not validateListener accepted dcl. Each node connected
        // at that moment is reported to dcl once.
        synchronized (notificationThreadLock) {
            if (validateListener(dcl)) {
                nodeConnectionListenerList.add(dcl);
            }

            // We found nodes on the listener registration, so we are going to notify as connected.
            if (nodes.getDevices().length != 0) {

                for (final INodeID node : nodes.getDevices()) {

                    dcl.nodeConnected(node);

                }

                LOGGER.info("We found nodes on the listener registration.");
            }
        }
    }

    /**
     * Demo events go through this instance. NavNet was given a separate NodeListener in the
     * constructor, but both act on the same proxy fields.
     */
    private NodeListener nodeListener = new NodeListener();

    private NavNetLoginCallbackListener loginListener = new NavNetLoginCallbackListener();

    private ArrayList<DummyNodeHandle> nodeHandleConnected = new ArrayList<DummyNodeHandle>();

    private final Map<INodeID, DummyNodeHandle> dummyConnections = Collections.synchronizedMap(new Hashtable<INodeID, DummyNodeHandle>());

    /**
     * Created by field initializers, which run before the constructor body. This is why
     * generateDummyIds can fill it during construction.
     */
    private ArrayList<String> dummyIds = new ArrayList<String>();

    private DummyNodeHandle dummyNodeHandle;

    /**
     * Event codes passed to IStatisticalObject.registerEvent.
     */
    private static final int CONNECTION_REGISTER = 1;

    private static final int DISCONNECTION_REGISTER = 2;

    private static final int LOGIN_REGISTER = 3;

    private static final int CONNECTION_FAIL_REGISTER = 4;

    private static final int LOGIN_FAIL_REGISTER = 5;

    public ArrayList<String> getDummyElectonicIds() {

        return dummyIds;

    }

    public NodeListener getDummyNodeListener() {
        return nodeListener;
    }

    public Map<INodeID, DummyNodeHandle> getDummyPool() {
        return dummyConnections;
    }

    public ArrayList<DummyNodeHandle> getDummyConnections() {
        return nodeHandleConnected;
    }

    /**
     * Returns the same map as getDummyPool.
     */
    public Map<INodeID, DummyNodeHandle> getDummyIds() {
        return dummyConnections;

    }

    /**
     * Demo mode: Generates dummy connections for the Demo
     */

    private void generateDummyPool() {

        INodeID nodeId = null;

        // Builds 60 demo handles with getCPtr 1 to 60, type 15 and session handle 0. Each is keyed
        // by an ID made from the id string at position i - 1, so exactly 60 ids must exist.
        for (int i = 1; i <= 60; i++) {
            dummyNodeHandle = new DummyNodeHandle();

            dummyNodeHandle.setCPtr(i);
            dummyNodeHandle.setDeviceType(15);
            dummyNodeHandle.setSessionHandle(0);

            final byte[] ID = eidStringToByteArray(getDummyElectonicIds().get(i - 1));
            nodeId = new NavNetNodeID((byte) 15, ID);

            dummyConnections.put(nodeId, dummyNodeHandle);
        }
    }

    /**
     * Demo mode: Reset all dummy session handles.
     */

    public void resetDummySessionHandle() {

        // A session handle of 0 makes generateLoginEvent do nothing for that handle.
        final Iterator iterator = dummyConnections.keySet().iterator();
        while (iterator.hasNext()) {
            final Object key = iterator.next();
            dummyConnections.get(key).setSessionHandle(0);

        }
    }

    /**
     * Demo mode: gets dummy NodeInfo
     */

    public NodeInfo getDummyNodeInfo(NodeInfo nodeInfo, final int index, final int deviceType) {

        // index is the handle's getCPtr, from 1 to 60, so mapValue picks the matching dummyIds
        // entry. The screen is NSPIRE_WIDTH × NSPIRE_HEIGHT at 4 bits per pixel.
        final int mapValue = index - 1;

        final Version boot1 = new Version();
        boot1.setBuild(99);

        final Version boot2 = new Version();
        boot2.setBuild(120);

        final Version version = new Version();
        version.setBuild(1219);

        final Rectangle rectangle = new Rectangle();

        rectangle.setHeight(NSPIRE_HEIGHT);
        rectangle.setWidth(NSPIRE_WIDTH);
        rectangle.setBitsPerPixel(4);

        nodeInfo.setDeviceCode((short) deviceType);
        nodeInfo.setElectronicId(dummyIds.get(mapValue));
        nodeInfo.setName("DUMMY DEVICE");
        nodeInfo.setBattery(-1);
        nodeInfo.setCharging(1);
        nodeInfo.setClockSpeed(0x84);
        nodeInfo.setCradleAttached(0);
        nodeInfo.setCradleBatteryCapacity(-1);
        nodeInfo.setCradleBatteryCharging(0);
        nodeInfo.setCradleType(-1);
        nodeInfo.setFileExtensions(".tns");
        nodeInfo.setHardwareVersion(0L);
        nodeInfo.setKeypadType(0x4);
        nodeInfo.setOsExtensions(".tcc");
        nodeInfo.setRam(39586000L);
        nodeInfo.setRamAvailable(39453920L);
        nodeInfo.setRechargeableBatteryCapacity(100);
        nodeInfo.setRechargeableBatteryCharging(1);
        nodeInfo.setRunLevel(2);
        nodeInfo.setSerialNumber("800000752450F2C0");
        nodeInfo.setStorage(120848384L);
        nodeInfo.setStorageAvailable(100958208L);
        nodeInfo.setBoot1Version(boot1);
        nodeInfo.setBoot2Version(boot2);
        nodeInfo.setVersion(version);
        nodeInfo.setScreen(rectangle);

        return nodeInfo;
    }

    /**
     * Demo mode: generates the Ids list
     */
    private void generateDummyIds() {

        // Cleared first so a repeated call does not append a second set. Order matters, because a
        // handle's position picks its id.
        dummyIds.clear();
        dummyIds.add("0F08000001CF213D2604184B886");
        dummyIds.add("1008000001CF2114310B827B140");
        dummyIds.add("0F08000001CF2131280426C69C7");
        dummyIds.add("0F08000001CF211F140CD1F34C3");
        dummyIds.add("0F08000001CF212F150C4115D88");
        dummyIds.add("0F08000001CF21131F0702F4600");
        dummyIds.add("0F08000001CF210E2503415D575");
        dummyIds.add("100800000752451D0B0FA1924C0");
        dummyIds.add("1008000001CF210E380B9F835F3");
        dummyIds.add("0F08000001CF21241E0C5514F2F");
        dummyIds.add("0F0800000752451329031934A7C");
        dummyIds.add("1008000001CF212C3D055D53DB7");
        dummyIds.add("0F08000001CF213F210CA51EE25");
        dummyIds.add("0F08000001CF21162901EED996A");
        dummyIds.add("1008000001CF211E3A0D9101189");
        dummyIds.add("0F08000001CF21172500DEC6126");
        dummyIds.add("1008000001CF212C3F0F527A3B8");
        dummyIds.add("1008000001CF2113360936A3151");
        dummyIds.add("1008000001CF21272D0E4162632");
        dummyIds.add("10080000075245160C058F436C2");
        dummyIds.add("0F080000075245122C0B6F0CCEF");
        dummyIds.add("0F08000001CF21321F03E5813AD");
        dummyIds.add("0F08000001CF212223093B5A0A5");
        dummyIds.add("1008000001CF213A2C096D5A01E");
        dummyIds.add("1008000001CF212C43016A5C521");
        dummyIds.add("0F08000001CF212B29075E186FF");
        dummyIds.add("1008000001CF2119300334C3E24");
        dummyIds.add("1008000001CF21322D00D83970D");
        dummyIds.add("1008000001CF2140310AD2B194B");
        dummyIds.add("1008000001CF21243A01284D8AE");
        dummyIds.add("100800000786F31E44018B13901");
        dummyIds.add("0F08000001CF21201B08E6B7D50");
        dummyIds.add("100800000786F32B3E0798228CD");
        dummyIds.add("1008000001CF212F3D0F54DEB05");
        dummyIds.add("1008000001CF211E3704D726F56");
        dummyIds.add("0F08000001CF2117170AF770AA0");
        dummyIds.add("0F08000001CF21361F042AD5FA8");
        dummyIds.add("0F080000075245122A0160252E0");
        dummyIds.add("0F08000001CF2135230C63A3943");
        dummyIds.add("1008000001CF212A3A07EF2F51B");
        dummyIds.add("1008000001CF212A390850E7730");
        dummyIds.add("1008000001CF21373F00C317337");
        dummyIds.add("0F08000001CF2140240AA8EBA9F");
        dummyIds.add("1008000001CF21113206A543821");
        dummyIds.add("1008000001CF21242B061B72BFA");
        dummyIds.add("0F080000075245162A06AF71EE5");
        dummyIds.add("0F08000001CF2139280BB86F1CD");
        dummyIds.add("0F08000001CF212B260C866BBD7");
        dummyIds.add("1008000001CF21183B03E67FBE5");
        dummyIds.add("0F08000001CF21372703F043033");
        dummyIds.add("1008000001CF21273100347ABB9");
        dummyIds.add("0F08000001CF2122290B90F7DF8");
        dummyIds.add("0F080000075245352B0EA713C42");
        dummyIds.add("0F0800000752450F2C04FE61C60");
        dummyIds.add("1008000001CF212D2D0488F6F5B");
        dummyIds.add("0F08000001CF211E290B274D003");
        dummyIds.add("0F08000001CF211B130862506BC");
        dummyIds.add("100800000752451D150BDBA3744");
        dummyIds.add("100800000752451F15001A01F9D");
        dummyIds.add("100800000752451F15001A01FA1");

    }

    /**
     * overrides the generateControlKeys method to avoid this functionality
     */

    @Override
    public void generateControlKeys() {

    }

    /**
     * Demo mode: generates a connection event associated to the given INodeID
     */

    @Override
    public void generateConnectionEvent(final INodeID nodeID) {

        // An ID not in the pool makes get return null and the call fails. A null password makes a
        // later login callback validate the session instead of authenticating. The event runs on a
        // ConnectionThread like a real attach.
        getDummyConnections().add(getDummyPool().get(nodeID));
        getDummyPool().get(nodeID).setPassUser(null);
        nodeListener.nodeNotificationCallback(getDummyPool().get(nodeID), ADD_EVENT);

    }

    /**
     * Demo mode: generates a disconnection event associated to the given INodeID
     */

    @Override
    public void generateDisconnectionEvent(final INodeID nodeID) {

        getDummyConnections().remove(getDummyPool().get(nodeID));
        // Code 2 is not ADD_EVENT or LOGIN_EVENT, so the ConnectionThread removes the node.
        nodeListener.nodeNotificationCallback(getDummyPool().get(nodeID), 2);

    }

    /**
     * Demo mode: generates a login Event associated to the given INodeID
     */

    @Override
    public void generateLoginEvent(final INodeID nodeID) {

        // Only handles with a non-zero session handle are logged in again. The call blocks until
        // the login finishes, and the userType and actions boxes are discarded.
        if (dummyConnections.get(nodeID).getSessionHandle().getValue() == 0) {

            // Do nothing.

        } else {
            loginListener.loginCallback(dummyConnections.get(nodeID), dummyConnections.get(nodeID).getLoginUser(), dummyConnections.get(nodeID).getPassUser(),
                dummyConnections.get(nodeID).getSessionHandle(), new IntegerBox(0), new IntegerBox(0));

        }
    }

    private Map<Object, IStatisticalObject> statisticalMap = Collections.synchronizedMap(new Hashtable<Object, IStatisticalObject>());

    /**
     * One statistics object per node handle, created on its first event with the ID known at that
     * moment, which may be null. Later events go to the same object.
     */
    private void registerEvent(final NodeHandle nodeHandle, final INodeID nodeId, final int event) {

        if (statisticalMap.get(nodeHandle) == null) {
            final IStatisticalObject object = new DeviceStatisticalObject(nodeId);

            statisticalMap.put(nodeHandle, object);
            statisticalMap.get(nodeHandle).registerEvent(event);
        } else {
            statisticalMap.get(nodeHandle).registerEvent(event);

        }
    }

    /**
     * deviceID is not used; the whole live map is returned.
     */
    public Map<Object, IStatisticalObject> getStatisticalMap(final INodeID deviceID) {

        return statisticalMap;

    }

    @Override
    public void receiveFileFromNodeProgress(final INodeID deviceID, final String sourceFilePath, final String destFilePath, final IProgressListener progListener)
        throws NodeNotResponsiveException, NodeCommException {

        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {

            final ConnectionHandle con = getSyncConnection(node);
            final OpHandle op = NavNet.createOperationHandle();

            GetProgressUpdateThread getProgressUpdateThread = null;
            if (progListener != null) {
                getProgressUpdateThread = new GetProgressUpdateThread(progListener, op);
                getProgressUpdateThread.start();
            }
            // Checked after the monitor thread has started; on success the flow matches
            // sendFileToNode.
            if (con == null) {
                throw new NodeCommException("Error.InvalidConnection", -10);
            }

            LOGGER.fine("Calling NavNet.getFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath);

            final int result = NavNet.getFile(con, op, sourceFilePath, destFilePath);

            LOGGER.fine("NavNet.getFile for node=" + nodeHandleToString(node) + " sourceFilePath=" + sourceFilePath + " returned result=" + result);

            if (result > 0) {
                if (progListener != null) {
                    progListener.progressUpdate(MAX_PROGRESS, MAX_PROGRESS);
                }
                setOperationMaxProgress(op);
            }
            if (getProgressUpdateThread != null) {
                try {
                    getProgressUpdateThread.cancel();
                    getProgressUpdateThread.join();
                } catch (final InterruptedException ie) {
                    // no op
                }
            }
            NavNet.destroyOperationHandle(op);

            // Error mapping matches receiveFileFromNode.
            if (isLostConnectivityResult(result)) {
                throw new NodeNotResponsiveException();
            }

            if (result < 0) {
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";
                switch (result) {
                    case -277:
                    case -270:
                    case -264:
                        msg = "Error.DeviceFileXfer.Send.BadPath";
                        throw new DeviceFileException(msg, result);
                    case -257:
                        semanticResult = -10;
                        msg = "Error.InvalidConnection";
                        break;
                    case -1:
                        semanticResult = -1;
                        msg = "Error.Rename.DeviceDiskFull";
                        break;
                    default:
                        break;
                }
                throw new NodeCommException(msg, semanticResult);
            }
        } else {
            throw new NodeNotResponsiveException();
        }

    }

    @Override
    public void deleteFileFromNodeProgress(final INodeID deviceID, final String filePath, final IProgressListener progListener)
        throws NodeNotResponsiveException, NodeCommException {
        final NodeHandle node = nodes.get(deviceID);
        if (node != null) {
            ConnectionHandle con = getSyncConnection(node);
            OpHandle op = NavNet.createOperationHandle();
            GetProgressUpdateThread getProgressUpdateThread = null;
            if (progListener != null) {
                getProgressUpdateThread = new GetProgressUpdateThread(progListener, op);
                getProgressUpdateThread.start();
            }

            LOGGER.fine("Calling NavNet.deleteFile for node=" + nodeHandleToString(node) + " filePath=" + filePath);
            int result = NavNet.deleteFile(con, op, filePath);
            LOGGER.fine("NavNet.deleteFile for node=" + nodeHandleToString(node) + " filePath=" + filePath + " returned result=" + result);
            // On success, progress is pushed to its maximum before the monitor thread is stopped,
            // so the listener always ends at 100. The fallback below matches deleteFileFromNode.
            if (result > 0) {
                if (progListener != null) {
                    progListener.progressUpdate(MAX_PROGRESS, MAX_PROGRESS);
                }
                setOperationMaxProgress(op);
            }
            if (getProgressUpdateThread != null) {
                try {
                    getProgressUpdateThread.cancel();
                    getProgressUpdateThread.join();
                } catch (final InterruptedException ie) {
                    // no op
                }
            }
            NavNet.destroyOperationHandle(op);
            releaseConnection(deviceID);
            if (result < 0) {
                con = getSyncConnection(node);
                int semanticResult = -1;
                String msg = "Error.GenericCommFailure";

                // Same fallback as deleteFileFromNode: folders are retried with rmDir, and only a
                // .csv path can get past the non-folder branch.
                final int res = isFolderPath(deviceID, filePath);

                if (res == IS_FOLDER) {
                    op = NavNet.createOperationHandle();

                    LOGGER.fine("Calling NavNet.rmDir for node=" + nodeHandleToString(node) + " filePath=" + filePath);
                    result = NavNet.rmDir(con, op, filePath);
                    LOGGER.fine("NavNet.rmDir for node=" + nodeHandleToString(node) + " filePath=" + filePath + " returned result=" + result);
                    NavNet.destroyOperationHandle(op);

                    if (isLostConnectivityResult(result)) {
                        throw new NodeNotResponsiveException();
                    }
                    if (result < 0) {
                        switch (result) {
                            case -282:
                                msg = "Error.RenamePathTooLong";
                                break;
                            case -280:
                                msg = "Error.DirectoryNotEmpty";
                                break;
                            case -277:
                                msg = "Error.DeviceFileXfer.PermissionDenied";
                                break;
                            case -270:
                                msg = "SendFile.UnsupportedFilesSkipped.Message";
                                break;
                            case -269:
                                msg = "Error.Busy";
                                break;
                            case -264:
                                msg = "Error.DeviceFileNotFound";
                                break;
                            default:
                                break;
                        }
                        semanticResult = -5;
                        throw new NodeCommException(msg, semanticResult);
                    }
                } else {
                    if (!filePath.endsWith(".csv")) {
                        if (isLostConnectivityResult(result)) {
                            throw new NodeNotResponsiveException();
                        }
                        switch (result) {
                            case -277:
                                msg = "Error.DeviceFileXfer.PermissionDenied";
                                break;
                            case -270:
                                msg = "SendFile.UnsupportedFilesSkipped.Message";
                                break;
                            case -264:
                                msg = "Error.DeviceFileNotFound";
                                break;
                            default:
                                break;
                        }
                        semanticResult = -5;
                        throw new NodeCommException(msg, semanticResult);
                    }
                }

                if (res < 0) {
                    switch (res) {
                        case -282:
                            msg = "Error.RenamePathTooLong";
                            break;
                        case -280:
                            msg = "Error.DirectoryNotEmpty";
                            break;
                        case -277:
                            msg = "Error.DeviceFileXfer.PermissionDenied";
                            break;
                        case -270:
                            msg = "SendFile.UnsupportedFilesSkipped.Message";
                            break;
                        case -269:
                            msg = "Error.Busy";
                            break;
                        case -264:
                            msg = "Error.DeviceFileNotFound";
                            break;
                        default:
                            break;
                    }

                    semanticResult = -5;
                    throw new NodeCommException(msg, semanticResult);
                }
            }
        } else {
            throw new NodeNotResponsiveException();
        }
    }

}
