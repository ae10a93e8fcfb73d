/*
 * Shared fixtures for the tests. One proxy is created lazily and kept for the whole JVM, with its
 * work path under a temporary ROOT. Simulated handhelds are attached through NavNet and paired
 * with the proxy's ids by polling, each class session gets a fresh authenticator, and small
 * listeners record what the proxy reports. A test calls proxy(), attach() or session() first.
 * Nothing is reset between tests, so the proxy, the SERIAL counter and failedInit carry over from
 * one test to the next.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.fail;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IProgressListener;
import com.ti.et.education.commproxy.IResponseListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's side for the tests: one proxy started through NavNetCommProxy.init on the NavNet
 * stand-in, simulated handhelds, a class session and a progress listener.
 */
final class Classroom {

	/**
	 * Created once in the static block; the proxy's work path, every handheld storage folder and
	 * every host file sit under it.
	 */
	static final File ROOT;
	/**
	 * Holds what the init against a never-created folder threw, or stays null if that init did not
	 * throw.
	 */
	static NavNetInitException failedInit;
	private static NavNetCommProxy proxy;
	/**
	 * Starts at 1, so the first electronicId() is "0C" followed by fourteen hex digits,
	 * "0C00000000000001". Being atomic, it gives distinct ids even when tests run concurrently.
	 */
	private static final AtomicInteger SERIAL = new AtomicInteger(1);

	static {
		try {
			ROOT = Files.createTempDirectory("classroom").toFile();
		} catch (final IOException e) {
			// A static initializer cannot throw a checked exception, so a failure here surfaces as
			// an ExceptionInInitializerError on first use of Classroom.
			throw new IllegalStateException(e);
		}
	}

	private Classroom() {
	}

	/** The shared proxy; the first call first tries an init whose log cannot be written. */
	static synchronized NavNetCommProxy proxy() throws NavNetInitException {
		// The synchronized method plus this null check means only the first caller runs the two
		// inits; every later call returns the same proxy.
		if (proxy == null) {
			try {
				// Only a thrown exception is kept; any proxy this call returns is discarded.
				NavNetCommProxy.init("Test", new File(ROOT, "missing").getPath(), 5, 3, null, null);
			} catch (final NavNetInitException e) {
				failedInit = e;
			}
			// If this init throws, proxy stays null, and the next call repeats both inits.
			proxy = NavNetCommProxy.init("Test", ROOT.getPath(), 5, 3, null, "-x 1");
		}
		return proxy;
	}

	static NodeInfo info(final String electronicId, final int deviceCode, final int major, final int bitsPerPixel) {
		final NodeInfo info = new NodeInfo();
		final Version version = new Version();
		version.setMajor(major);
		version.setBuild(1219);
		final Rectangle screen = new Rectangle();
		// A 4 by 2 screen keeps screen captures tiny; bitsPerPixel is left to the caller.
		screen.setWidth(4);
		screen.setHeight(2);
		screen.setBitsPerPixel(bitsPerPixel);
		info.setElectronicId(electronicId);
		info.setDeviceCode((short) deviceCode);
		info.setName("Handheld " + electronicId);
		info.setBattery(80);
		info.setRechargeableBatteryCharging(1);
		info.setRam(64000L);
		// Tests rely on this 10000-byte figure: an OS file larger than it cannot be installed.
		info.setStorageAvailable(10000L);
		info.setFileExtensions(".tns");
		info.setOsExtensions(".tco,.tcc");
		info.setCradleID(7);
		info.setVersion(version);
		info.setScreen(screen);
		return info;
	}

	/** A new CAS electronic id. */
	static String electronicId() {
		return String.format("0C%014X", SERIAL.getAndIncrement());
	}

	/** A new grey handheld, major version 3, on USB. */
	static Handheld attach() throws Exception {
		// Passes device code 14, the given major version, 4 bits per pixel and transport 1.
		return attach(info(electronicId(), 14, 3, 4), 1);
	}

	static Handheld attach(final NodeInfo info, final int transport) throws Exception {
		final NavNetCommProxy commProxy = proxy();
		// Each handheld gets its own folder, which tests also write to directly to put files on
		// the handheld without going through the proxy.
		final File storage = Files.createTempDirectory(ROOT.toPath(), "storage").toFile();
		final NodeHandle handle = NavNet.attach(info, storage, transport);
		// The proxy learns of the attach asynchronously, so this polls until some connected id
		// maps to the new handle.
		await(() -> idOf(commProxy, handle) != null);
		return new Handheld(handle, idOf(commProxy, handle), storage);
	}

	/**
	 * Scans the connected ids linearly and compares handles with NodeHandle.equals. It returns
	 * null when none matches.
	 */
	private static INodeID idOf(final NavNetCommProxy commProxy, final NodeHandle handle) {
		for (final INodeID id : commProxy.getConnectedNodes()) {
			if (handle.equals(commProxy.getHandle(id))) {
				return id;
			}
		}
		return null;
	}

	static void await(final BooleanSupplier condition) throws InterruptedException {
		// Polls at most 500 times, 10 ms apart, so the wait is about 5 seconds plus the time the
		// checks take.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// This final check lets a condition that became true during the last sleep still pass;
		// otherwise fail throws and ends the test.
		if (!condition.getAsBoolean()) {
			fail("timed out");
		}
	}

	/** A fresh class session with the login and sync services running. */
	static Session session() throws Exception {
		// A new Session each time, so members and handles never carry over from an earlier test.
		final Session session = new Session();
		// Ends whatever session an earlier test left running before starting this one; it is
		// called even on first use.
		proxy().endClassSession();
		proxy().startClassSession(session);
		proxy().startLoginService();
		proxy().startSyncService();
		return session;
	}

	/** The demo pool's id whose handle sits at the given position, 1 to 60. */
	static INodeID demoId(final NavNetCommProxy commProxy, final long position) {
		// Matches on the handle's getCPtr value and returns null when no pooled handle has that
		// position.
		for (final Map.Entry<INodeID, DummyNodeHandle> entry : commProxy.getDummyPool().entrySet()) {
			if (entry.getValue().getCPtr() == position) {
				return entry.getKey();
			}
		}
		return null;
	}

	static File file(final String name, final String text) throws IOException {
		// Each file gets its own new folder, so tests can reuse names such as "a.tns" without
		// clashing.
		final File file = new File(Files.createTempDirectory(ROOT.toPath(), "host").toFile(), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	static final class Handheld {
		final NodeHandle handle;
		final INodeID id;
		final File storage;

		Handheld(final NodeHandle handle, final INodeID id, final File storage) {
			this.handle = handle;
			this.id = id;
			this.storage = storage;
		}

		int[] login(final String user, final String password) {
			return NavNet.login(handle, user, password, 0);
		}

		List<byte[]> received(final int port) {
			return NavNet.getReceived(handle, port);
		}
	}

	/** Passwords are "secret"; users whose name starts with "teacher" are teachers. */
	static final class Session implements IAuthenticator {
		/**
		 * Filled only by login, so isNodeInSession is true just for nodes that have logged in
		 * under this session.
		 */
		final Set<INodeID> members = ConcurrentHashMap.newKeySet();
		final Map<Integer, String> handles = new ConcurrentHashMap<Integer, String>();
		/**
		 * The first login gets handle 40 and the next 41. validateSession accepts a handle only
		 * with the username that login stored for it.
		 */
		private final AtomicInteger nextHandle = new AtomicInteger(40);

		@Override
		public boolean isSessionActive() {
			return true;
		}

		@Override
		public boolean isNodeInSession(final INodeID nodeID) {
			return members.contains(nodeID);
		}

		@Override
		public boolean validateSession(final String username, final int sessionHandle, final INodeID nodeID) {
			// An unknown handle yields null from the map, and equals(null) is false, so it is
			// rejected.
			return username.equals(handles.get(sessionHandle));
		}

		@Override
		public boolean authenticate(final String username, final String password) {
			return "secret".equals(password);
		}

		@Override
		public int login(final String username, final INodeID nodeID) {
			members.add(nodeID);
			final int handle = nextHandle.getAndIncrement();
			handles.put(handle, username);
			return handle;
		}

		@Override
		public boolean isTeacher(final String username) {
			// "teacher2" counts as a teacher; "student1" does not.
			return username.startsWith("teacher");
		}
	}

	/** Records what an operation reports. */
	static final class Progress implements IProgressListener {
		/**
		 * Both start at -1, so a test can tell "never reported" apart from 0.
		 */
		volatile int percentage = -1;
		volatile int highestUpdate = -1;
		volatile String error;
		volatile int errorDetail;

		@Override
		public boolean progressUpdate(final int progress, final int maxProgress) {
			// Keeps the largest value seen; an update lower than an earlier one does not lower it.
			highestUpdate = Math.max(highestUpdate, progress);
			return true;
		}

		@Override
		public boolean hasBeenCancelled() {
			return false;
		}

		@Override
		public void setError(final String errorKey) {
			error = errorKey;
		}

		@Override
		public void setErrorDetail(final String detail) {
			// This writes the same field as setError, so whichever of the two is called last wins.
			error = detail;
		}

		@Override
		public void setErrorDetail(final int detail) {
			errorDetail = detail;
		}

		@Override
		public void setProgressPercentage(final int percent) {
			percentage = percent;
		}

		@Override
		public void setOpSource(final Object opSource) {
		}
	}

	/** Records the poll responses of one handheld. */
	static final class Responses implements IResponseListener {
		/**
		 * Copy-on-write lists let the test read while callbacks append, whichever thread the
		 * callbacks run on.
		 */
		final List<String> heard = new CopyOnWriteArrayList<String>();
		private final INodeID id;

		Responses(final INodeID id) {
			this.id = id;
		}

		/** A quick-poll response message: command, state, two bytes, the GUID, the text. */
		static byte[] quickPoll(final int state, final String guid, final String text) {
			// Each char below 0x80 becomes one UTF-8 byte. State 1 with a 32-character GUID and "x
			// = 2" gives 4 + 32 + 5 = 41 bytes; a state above 0x7F would take two bytes.
			return (new String(new char[] { 0x36, (char) state, 0, 0 }) + guid + text).getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public void responseChange(final INodeID nodeID, final String guid, final String response) {
			// The listener hears every node, so this filter keeps each Responses object to its own
			// handheld.
			if (id.equals(nodeID)) {
				heard.add("change " + guid + " " + response);
			}
		}

		@Override
		public void responseSubmit(final INodeID nodeID, final String guid, final String response) {
			if (id.equals(nodeID)) {
				heard.add("submit " + guid + " " + response);
			}
		}
	}

	/** Records what connection listeners hear. */
	static final class Connections implements INodeConnectionListener {
		/**
		 * The lists keep duplicates, so tests can count how often one id was reported.
		 */
		final List<INodeID> connected = new CopyOnWriteArrayList<INodeID>();
		final List<INodeID> disconnected = new CopyOnWriteArrayList<INodeID>();

		@Override
		public void nodeConnected(final INodeID nodeID) {
			connected.add(nodeID);
		}

		@Override
		public void nodeDisconnected(final INodeID nodeID) {
			disconnected.add(nodeID);
		}
	}
}
