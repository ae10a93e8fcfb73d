package example;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.Version;
import com.ti.et.education.commproxy.IAuthenticator;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IResponseListener;
import com.ti.et.education.commproxy.events.UnpromptedSendEvent;
import com.ti.et.navnetcommproxy.NavNetCommProxy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays the host: starts the library on the NavNet stand-in, runs a class session, and works
 * with two simulated handhelds, which the stand-in lets this example attach and drive.
 */
public final class ClassroomExample {

	/**
	 * The library logs routine events at SEVERE; this host keeps its console for the results.
	 */
	private static final Logger LIBRARY_LOGGER = Logger.getLogger("NavnetCommProxy");

	private ClassroomExample() {
	}

	/**
	 * Runs the example and prints what comes back.
	 */
	public static void main(final String[] args) throws Exception {
		LIBRARY_LOGGER.setLevel(Level.OFF);
		final File work = Files.createTempDirectory("classroom-example").toFile();
		final NavNetCommProxy proxy = NavNetCommProxy.init("Example", work.getPath(), 1, 1, null, null);

		final CountDownLatch connected = new CountDownLatch(2);
		proxy.addNodeConnectionListener(new INodeConnectionListener() {
			@Override
			public void nodeConnected(final INodeID nodeID) {
				System.out.println("connected: " + nodeID);
				connected.countDown();
			}

			@Override
			public void nodeDisconnected(final INodeID nodeID) {
				System.out.println("disconnected: " + nodeID);
			}
		});
		final CountDownLatch fileReceived = new CountDownLatch(1);
		proxy.addNodeRequestListener(event -> {
			if (event instanceof UnpromptedSendEvent) {
				final UnpromptedSendEvent sent = (UnpromptedSendEvent) event;
				System.out.println("file from " + sent.getNodeID() + ": " + sent.getOriginalFileName() + " -> " + read(sent.getActualFilePath()));
				fileReceived.countDown();
			}
		});
		proxy.addResponseListener(new IResponseListener() {
			@Override
			public void responseChange(final INodeID nodeID, final String guid, final String response) {
				System.out.println("poll change from " + nodeID + ": " + guid + " " + response);
			}

			@Override
			public void responseSubmit(final INodeID nodeID, final String guid, final String response) {
				System.out.println("poll submit from " + nodeID + ": " + guid + " " + response);
			}
		});
		proxy.startClassSession(new ClassSession());
		proxy.startLoginService();
		proxy.startSyncService();
		proxy.startMessageService();

		final NodeHandle first = NavNet.attach(handheldInfo("0C000000000000A1"), Files.createTempDirectory(work.toPath(), "hh").toFile(), 1);
		final NodeHandle second = NavNet.attach(handheldInfo("0C000000000000B2"), Files.createTempDirectory(work.toPath(), "hh").toFile(), 1);
		connected.await(5, TimeUnit.SECONDS);
		System.out.println("login teacher: " + Arrays.toString(NavNet.login(first, "teacher", "secret", 0)));
		System.out.println("login student: " + Arrays.toString(NavNet.login(second, "student", "secret", 0)));

		final INodeID firstId = idOf(proxy, first);
		final File lesson = new File(work, "lesson.tns");
		Files.writeString(lesson.toPath(), "lesson 1");
		proxy.mkDir(firstId, "/class1");
		proxy.sendFileToNode(firstId, lesson.getPath(), "/class1/lesson.tns");
		System.out.println("folder /class1: " + Arrays.toString(proxy.listChildren(firstId, "/class1")));
		final BufferedImage screen = proxy.getScreen(firstId, true).getImage();
		System.out.println("screen: " + screen.getWidth() + "x" + screen.getHeight());

		final File answer = new File(work, "answer.tns");
		Files.writeString(answer.toPath(), "x = 2");
		System.out.println("handheld sends a file: " + NavNet.sendFileToTeacher(second, answer));
		fileReceived.await(5, TimeUnit.SECONDS);
		NavNet.sendMessage(second, ("\u0036\u0001\0\0" + "00112233445566778899aabbccddeeff" + "x = 2").getBytes(StandardCharsets.UTF_8));

		proxy.endClassSession();
		proxy.shutdown();
	}

	private static String read(final String path) {
		try {
			return Files.readString(new File(path).toPath());
		} catch (final Exception e) {
			return e.toString();
		}
	}

	private static INodeID idOf(final NavNetCommProxy proxy, final NodeHandle handle) {
		for (final INodeID id : proxy.getConnectedNodes()) {
			if (handle.equals(proxy.getHandle(id))) {
				return id;
			}
		}
		return null;
	}

	private static NodeInfo handheldInfo(final String electronicId) {
		final NodeInfo info = new NodeInfo();
		final Version version = new Version();
		version.setMajor(4);
		final Rectangle screen = new Rectangle();
		screen.setWidth(320);
		screen.setHeight(240);
		screen.setBitsPerPixel(4);
		info.setElectronicId(electronicId);
		info.setDeviceCode((short) 14);
		info.setName("Handheld " + electronicId);
		info.setOsExtensions(".tco");
		info.setStorageAvailable(1000000L);
		info.setVersion(version);
		info.setScreen(screen);
		return info;
	}

	/**
	 * A small class session: every password "secret" is right, the user "teacher" teaches.
	 */
	private static final class ClassSession implements IAuthenticator {

		private final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();

		@Override
		public boolean isSessionActive() {
			return true;
		}

		@Override
		public boolean isNodeInSession(final INodeID nodeID) {
			return true;
		}

		@Override
		public boolean validateSession(final String username, final int sessionHandle, final INodeID nodeID) {
			return username.equals(sessions.get(sessionHandle));
		}

		@Override
		public boolean authenticate(final String username, final String password) {
			return "secret".equals(password);
		}

		@Override
		public int login(final String username, final INodeID nodeID) {
			final int handle = sessions.size() + 1;
			sessions.put(handle, username);
			return handle;
		}

		@Override
		public boolean isTeacher(final String username) {
			return "teacher".equals(username);
		}
	}
}
