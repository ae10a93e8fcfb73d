/*
 * Stand-in for NavNet, the native layer and server that reaches the handhelds. NavNet is not
 * rebuilt here: this class answers the library's calls on simulated handhelds, each with a
 * folder on this machine as its storage. The methods at the end play the handhelds' own part,
 * for the example and the tests. Result codes: 1 success, -259 unknown or detached handheld,
 * -264 path missing, -266 cancelled, -274 end of enumeration, -275 destination folder missing,
 * -279 path exists, -280 folder not empty, -287 already initialized.
 */
package com.ti.eps.navnet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NavNet {

	private static final int OK = 1;
	private static final int NODE_UNRESPONSIVE = -259;
	private static final int NOT_FOUND = -264;
	private static final int CANCELLED = -266;
	private static final int INCOMPLETE = -258;
	private static final int INVALID_FILE = -270;
	private static final int ENUM_DONE = -274;
	private static final int DEST_FOLDER_MISSING = -275;
	private static final int PATH_EXISTS = -279;
	private static final int DIR_NOT_EMPTY = -280;
	private static final int MULTIPLE_CALL = -287;
	private static final int FULL_PROGRESS = 10000;

	/** The port of a handheld's message service. */
	public static final int MESSAGE_PORT = 16465;

	private static final Pattern LOG_FILE_ARGUMENT = Pattern.compile("-l \"([^\"]*)\"");

	/** A simulated handheld. */
	private static final class Handheld {
		private final NodeInfo info;
		private final File storage;
		private final int transport;
		private final byte[] screen;
		private final Map<Integer, List<byte[]>> received = new ConcurrentHashMap<Integer, List<byte[]>>();

		private Handheld(final NodeInfo info, final File storage, final int transport) {
			this.info = info;
			this.storage = storage;
			this.transport = transport;
			final Rectangle rectangle = info.getScreen();
			this.screen = new byte[rectangle.getWidth() * rectangle.getHeight() * rectangle.getBitsPerPixel() / 8];
		}

		private File file(final String path) {
			return new File(storage, path);
		}

		private List<byte[]> received(final int port) {
			return received.computeIfAbsent(port, p -> new CopyOnWriteArrayList<byte[]>());
		}
	}

	private static final Map<Long, Handheld> HANDHELDS = new ConcurrentHashMap<Long, Handheld>();
	private static final Map<Integer, ServiceCallbackListener> SERVICES = new ConcurrentHashMap<Integer, ServiceCallbackListener>();
	private static final AtomicLong NEXT_ID = new AtomicLong(100);

	private static volatile boolean initialized;
	private static volatile String commandLine;
	private static volatile File logFile;
	private static volatile NodeNotificationListener notifyListener;
	private static volatile LoginCallbackListener loginListener;
	private static volatile SyncCallbackListener syncListener;
	private static volatile String incomingFolder;

	private NavNet() {
	}

	/**
	 * Starts NavNet with its command line and writes to the log that -l names.
	 *
	 * @return 1, -287 when already started, -1 when the log cannot be written
	 */
	public static synchronized int init(final String cmdLineArgs) {
		if (initialized) {
			return MULTIPLE_CALL;
		}
		final Matcher matcher = LOG_FILE_ARGUMENT.matcher(cmdLineArgs);
		final File log = matcher.find() ? new File(matcher.group(1)) : null;
		logFile = log;
		if (log != null && !log("init " + cmdLineArgs)) {
			logFile = null;
			return -1;
		}
		commandLine = cmdLineArgs;
		initialized = true;
		return OK;
	}

	/**
	 * @return 1
	 */
	public static synchronized int shutdown() {
		log("shutdown");
		initialized = false;
		return OK;
	}

	/**
	 * @return the command line of the last init
	 */
	public static String getCommandLine() {
		return commandLine;
	}

	private static boolean log(final String line) {
		final File log = logFile;
		if (log == null) {
			return true;
		}
		try (Writer writer = new FileWriter(log, StandardCharsets.UTF_8, true)) {
			writer.write(line + System.lineSeparator());
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	/** @return 1 */
	public static int registerNotifyCallback(final NodeNotificationListener listener) {
		notifyListener = listener;
		return OK;
	}

	/** @return 1 */
	public static int loginServiceStart(final LoginCallbackListener listener) {
		log("loginServiceStart");
		loginListener = listener;
		return OK;
	}

	/** @return 1 */
	public static int loginServiceStop() {
		log("loginServiceStop");
		loginListener = null;
		return OK;
	}

	/**
	 * @param incoming the folder files sent by handhelds are placed in
	 * @return 1
	 */
	public static int syncServiceStart(final int flags, final String incoming, final String emptyOutgoing, final SyncCallbackListener listener) {
		incomingFolder = incoming;
		syncListener = listener;
		return OK;
	}

	/** @return 1 */
	public static int startService(final int port, final Context context, final ServiceCallbackListener listener) {
		SERVICES.put(port, listener);
		return OK;
	}

	/** @return a new operation */
	public static OpHandle createOperationHandle() {
		return new OpHandle();
	}

	/** @return 1 */
	public static int destroyOperationHandle(final OpHandle op) {
		return OK;
	}

	/** @return 1, with the progress (0 to 10000) in the box */
	public static int getOperationProgress(final OpHandle op, final IntegerBox progress) {
		progress.setValue(op.progress);
		return OK;
	}

	/** @return 1 */
	public static int setOperationProgress(final OpHandle op, final int progress) {
		op.progress = progress;
		return OK;
	}

	/**
	 * Makes the operation in progress end with -266.
	 *
	 * @return 1
	 */
	public static int cancelOperation(final OpHandle op) {
		op.cancelled = true;
		return OK;
	}

	private static int finish(final OpHandle op) {
		op.progress = FULL_PROGRESS;
		return op.cancelled ? CANCELLED : OK;
	}

	private static Handheld handheld(final NodeHandle node) {
		return node == null ? null : HANDHELDS.get(node.getCPtr());
	}

	private static Handheld handheld(final ConnectionHandle con) {
		return con == null ? null : HANDHELDS.get(con.node);
	}

	/** @return 1 with the handheld's info copied into nodeInfo */
	public static int getNodeInfo(final NodeHandle node, final OpHandle op, final NodeInfo nodeInfo) {
		final Handheld handheld = handheld(node);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		nodeInfo.copyFrom(handheld.info);
		return OK;
	}

	/** @return 1 with con tied to the handheld and the port */
	public static int connect(final NodeHandle node, final int port, final ConnectionHandle con) {
		if (handheld(node) == null) {
			return NODE_UNRESPONSIVE;
		}
		con.node = node.getCPtr();
		con.port = port;
		return OK;
	}

	/** @return 1 */
	public static int disconnect(final ConnectionHandle con) {
		return OK;
	}

	/** @return 1 with the host file copied to the handheld path */
	public static int putFile(final ConnectionHandle con, final OpHandle op, final String sourcePath, final String destPath) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		return copy(new File(sourcePath), handheld.file(destPath), op);
	}

	/** @return 1 with the handheld file copied to the host path */
	public static int getFile(final ConnectionHandle con, final OpHandle op, final String sourcePath, final String destPath) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		return copy(handheld.file(sourcePath), new File(destPath), op);
	}

	/** @return 1 with the file copied within the handheld */
	public static int copyFile(final ConnectionHandle con, final OpHandle op, final String sourcePath, final String destPath) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		return copy(handheld.file(sourcePath), handheld.file(destPath), op);
	}

	private static int copy(final File source, final File dest, final OpHandle op) {
		if (!source.isFile()) {
			return NOT_FOUND;
		}
		if (!dest.getAbsoluteFile().getParentFile().isDirectory()) {
			return DEST_FOLDER_MISSING;
		}
		try {
			Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			return INCOMPLETE;
		}
		return finish(op);
	}

	/** @return 1, -279 if the path exists, -264 if its parent is missing */
	public static int mkDir(final ConnectionHandle con, final OpHandle op, final String path) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File dir = handheld.file(path);
		if (dir.exists()) {
			return PATH_EXISTS;
		}
		return dir.mkdir() ? finish(op) : NOT_FOUND;
	}

	/** @return 1, -264 if the folder is missing, -280 if it is not empty */
	public static int rmDir(final ConnectionHandle con, final OpHandle op, final String path) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File dir = handheld.file(path);
		if (!dir.isDirectory()) {
			return NOT_FOUND;
		}
		return dir.delete() ? finish(op) : DIR_NOT_EMPTY;
	}

	/** @return 1, -264 if the file is missing, -270 for a folder */
	public static int deleteFile(final ConnectionHandle con, final OpHandle op, final String path) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File file = handheld.file(path);
		if (!file.exists()) {
			return NOT_FOUND;
		}
		if (file.isDirectory()) {
			return INVALID_FILE;
		}
		return file.delete() ? finish(op) : INVALID_FILE;
	}

	/** @return 1, -264 if the path is missing, -279 if the new path exists */
	public static int rename(final ConnectionHandle con, final OpHandle op, final String path, final String newPath) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File file = handheld.file(path);
		final File target = handheld.file(newPath);
		if (!file.exists()) {
			return NOT_FOUND;
		}
		if (target.exists()) {
			return PATH_EXISTS;
		}
		return file.renameTo(target) ? finish(op) : DEST_FOLDER_MISSING;
	}

	/** @return 1 with the path's size, date and kind, -264 if it is missing */
	public static int getFileAttributes(final ConnectionHandle con, final OpHandle op, final String path, final FileAttributes attributes) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File file = handheld.file(path);
		if (!file.exists()) {
			return NOT_FOUND;
		}
		fill(file, attributes);
		return OK;
	}

	private static void fill(final File file, final FileAttributes attributes) {
		attributes.size = file.isDirectory() ? 0 : file.length();
		attributes.date = file.lastModified() / 1000;
		attributes.directory = file.isDirectory();
	}

	/** @return 1 when the folder's entries are ready for dirEnumNext, -264 if it is missing */
	public static int dirEnumInit(final ConnectionHandle con, final OpHandle op, final String path) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File[] entries = handheld.file(path).listFiles();
		if (entries == null) {
			return NOT_FOUND;
		}
		Arrays.sort(entries);
		op.entries = entries;
		op.next = 0;
		return OK;
	}

	/**
	 * Gives the next entry: its UTF-8 name NUL-terminated in the buffer, and its attributes.
	 *
	 * @return 1, or -274 after the last entry
	 */
	public static int dirEnumNext(final OpHandle op, final byte[] name, final int length, final FileAttributes attributes) {
		if (op.entries == null || op.next >= op.entries.length) {
			return ENUM_DONE;
		}
		final File entry = op.entries[op.next++];
		final byte[] bytes = entry.getName().getBytes(StandardCharsets.UTF_8);
		final int count = Math.min(bytes.length, length - 1);
		System.arraycopy(bytes, 0, name, 0, count);
		name[count] = 0;
		fill(entry, attributes);
		return OK;
	}

	/** @return 1 */
	public static int dirEnumDone(final OpHandle op) {
		op.entries = null;
		return OK;
	}

	/**
	 * Installs an OS file: the handheld's free storage shrinks by its size.
	 *
	 * @return 1, -264 if the file is missing, -1 with the missing bytes in deficit when it does
	 *         not fit
	 */
	public static int installOS(final NodeHandle node, final OpHandle op, final String path, final IntegerBox deficit) {
		final Handheld handheld = handheld(node);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final File file = new File(path);
		if (!file.isFile()) {
			return NOT_FOUND;
		}
		final long free = handheld.info.getStorageAvailable();
		if (file.length() > free) {
			deficit.setValue((int) (file.length() - free));
			return -1;
		}
		handheld.info.setStorageAvailable(free - file.length());
		return finish(op);
	}

	/** @return 1 with the handheld's screen bytes in the buffer and their count in length */
	public static int getNodeScreen(final NodeHandle node, final OpHandle op, final byte[] buffer, final IntegerBox length, final Rectangle rectangle) {
		final Handheld handheld = handheld(node);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		final int count = Math.min(buffer.length, handheld.screen.length);
		System.arraycopy(handheld.screen, 0, buffer, 0, count);
		length.setValue(count);
		return OK;
	}

	/** @return 1 once the handheld has the bytes */
	public static int write(final ConnectionHandle con, final byte[] data, final int length) {
		final Handheld handheld = handheld(con);
		if (handheld == null) {
			return NODE_UNRESPONSIVE;
		}
		handheld.received(con.port).add(Arrays.copyOf(data, length));
		return OK;
	}

	/** @return 1 with the message of a connection that a handheld opened */
	public static int read(final ConnectionHandle con, final long timeout, final byte[] buffer, final IntegerBox length) {
		if (handheld(con) == null) {
			return NODE_UNRESPONSIVE;
		}
		if (con.message == null) {
			return INCOMPLETE;
		}
		final int count = Math.min(buffer.length, con.message.length);
		System.arraycopy(con.message, 0, buffer, 0, count);
		length.setValue(count);
		return OK;
	}

	/** @return 1 with the handle of the handheld that opened the connection */
	public static int getNodeHandle(final ConnectionHandle con, final NodeHandle handle) {
		if (handheld(con) == null) {
			return NODE_UNRESPONSIVE;
		}
		handle.cPtr = con.node;
		return OK;
	}

	/**
	 * The handheld processes its queue: the sync callback runs with type 9 at full progress.
	 *
	 * @return 1
	 */
	public static int syncForce(final NodeHandle node, final OpHandle op) {
		if (handheld(node) == null) {
			return NODE_UNRESPONSIVE;
		}
		op.progress = FULL_PROGRESS;
		if (syncListener != null) {
			syncListener.syncCallback(9, new String[0], 0, op, node);
		}
		return OK;
	}

	/** @return 1 */
	public static int syncQueueEmpty(final ConnectionHandle con, final OpHandle op) {
		return handheld(con) == null ? NODE_UNRESPONSIVE : OK;
	}

	/** @return the handheld's transport code, 1 for USB */
	public static int getCurrentTransport(final NodeHandle node) {
		final Handheld handheld = handheld(node);
		return handheld == null ? NODE_UNRESPONSIVE : handheld.transport;
	}

	// What a handheld does on its own, called in the handheld's place.

	/**
	 * A handheld attaches; the notify callback hears event 1.
	 *
	 * @param info what the handheld reports
	 * @param storage the folder that is its storage
	 * @param transport 1 for USB
	 * @return its handle
	 */
	public static NodeHandle attach(final NodeInfo info, final File storage, final int transport) {
		final NodeHandle handle = new NodeHandle();
		handle.cPtr = NEXT_ID.getAndIncrement();
		HANDHELDS.put(handle.cPtr, new Handheld(info, storage, transport));
		notifyListener.nodeNotificationCallback(handle, 1);
		return handle;
	}

	/**
	 * The handheld detaches; the notify callback hears event 2.
	 */
	public static void detach(final NodeHandle handle) {
		HANDHELDS.remove(handle.getCPtr());
		notifyListener.nodeNotificationCallback(handle, 2);
	}

	/**
	 * The handheld logs in through the login callback.
	 *
	 * @param password null to check the session handle
	 * @return the result, the session handle and the user type that the login service set
	 */
	public static int[] login(final NodeHandle handle, final String username, final String password, final int sessionHandle) {
		final IntegerBox session = new IntegerBox(sessionHandle);
		final IntegerBox userType = new IntegerBox();
		final LoginCallbackListener listener = loginListener;
		final int result = listener == null ? NODE_UNRESPONSIVE
				: listener.loginCallback(handle, username, password, session, userType, new IntegerBox());
		return new int[] { result, session.getValue(), userType.getValue() };
	}

	/**
	 * The handheld sends the teacher a file: asked at progress 0, then placed in the incoming
	 * folder and handed on at full progress.
	 *
	 * @return the sync callback's answer, a refusal as it came
	 */
	public static int sendFileToTeacher(final NodeHandle handle, final File file) throws IOException {
		final OpHandle op = new OpHandle();
		final int result = syncListener.syncCallback(2, new String[] { file.getName() }, (int) file.length(), op, handle);
		if (result < 0) {
			return result;
		}
		final File incoming = new File(incomingFolder, file.getName());
		Files.copy(file.toPath(), incoming.toPath(), StandardCopyOption.REPLACE_EXISTING);
		op.progress = FULL_PROGRESS;
		return syncListener.syncCallback(2, new String[] { incoming.getPath() }, 0, op, handle);
	}

	/**
	 * The handheld asks for a folder.
	 *
	 * @return the sync callback's answer
	 */
	public static int requestFolder(final NodeHandle handle, final String folder) {
		final OpHandle op = new OpHandle();
		op.progress = FULL_PROGRESS;
		return syncListener.syncCallback(6, new String[] { folder }, 0, op, handle);
	}

	/**
	 * The handheld opens a connection to the host's message service and sends a message.
	 */
	public static void sendMessage(final NodeHandle handle, final byte[] message) {
		final ConnectionHandle con = new ConnectionHandle();
		con.node = handle.getCPtr();
		con.port = MESSAGE_PORT;
		con.message = message;
		SERVICES.get(MESSAGE_PORT).serviceCallback(con, new Context());
	}

	/**
	 * @return the messages the handheld received on a port, one per write
	 */
	public static List<byte[]> getReceived(final NodeHandle handle, final int port) {
		return HANDHELDS.get(handle.getCPtr()).received(port);
	}

	/**
	 * @return the handheld's screen bytes, which the caller may draw into
	 */
	public static byte[] getScreen(final NodeHandle handle) {
		return HANDHELDS.get(handle.getCPtr()).screen;
	}
}
