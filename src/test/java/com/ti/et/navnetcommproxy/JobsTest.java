/*
 * Drives the proxy through each host-facing job against simulated handhelds. Each test takes the
 * proxy from Classroom, attaches its own handheld through NavNet.attach, calls proxy methods, and
 * then checks what landed in the handheld's storage folder, its per-port received lists or the
 * registered listeners. Handheld-side actions such as detach, login, sendFileToTeacher,
 * requestFolder and sendMessage go through NavNet, so the proxy's callbacks run the way they would
 * for a device. NavNet keeps its handhelds and listeners in static state, so the tests share it.
 * Tests use Classroom.await wherever a listener or counter may change after the call returns.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.Rectangle;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IStatisticalObject;
import com.ti.et.education.commproxy.NspireVirtualKeyStroke;
import com.ti.et.education.commproxy.events.NodeRequestEvent;
import com.ti.et.education.commproxy.events.ProcessQueueEvent;
import com.ti.et.education.commproxy.events.UnpromptedSendEvent;
import com.ti.et.education.commproxy.exceptions.DeviceFileException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the library, run the way the host runs it.
 */
class JobsTest {

	/**
	 * The JVM's temporary folder, where the incoming folder TestIncomming and the empty folder
	 * TestEmptyDir are expected to exist once the proxy has started.
	 */
	private static final File TEMP = new File(System.getProperty("java.io.tmpdir"));

	@Test
	void job01StartsAndStopsTheProxy() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		// The init failure that Classroom kept in failedInit must carry the cause
		// NAVNET_LIB_UNABLE_TO_START_SERVER.
		assertEquals(NavNetInitExceptionCause.NAVNET_LIB_UNABLE_TO_START_SERVER, Classroom.failedInit.getNavNetInitExceptionCause());
		final String log = new File(Classroom.ROOT, "navnetlog.log").getAbsolutePath();
		final String bin = System.getProperty("java.home") + File.separator + "bin";
		// NavNet.getCommandLine returns the arguments of the last successful NavNet.init, so this
		// pins the exact line the proxy builds. The log path and the JVM's bin folder are quoted,
		// and NavNet.init finds the log by matching -l "...".
		assertEquals("-c 3 -d 5 -l \"" + log + "\" -r \"" + bin + "\" -x 1", NavNet.getCommandLine());
		assertTrue(new File(TEMP, "TestIncomming").isDirectory());
		assertTrue(new File(TEMP, "TestEmptyDir").isDirectory());
		// A second init is refused with IllegalStateException even with all-null arguments, and
		// getInstance still returns the first proxy.
		assertThrows(IllegalStateException.class, () -> NavNetCommProxy.init(null, null, 0, 0, null, null));
		assertSame(proxy, NavNetCommProxy.getInstance());

		proxy.startLoginService();
		// Shutdown runs twice. NavNet.shutdown appends "shutdown" to the log on every call, so a
		// count of 1 below shows that the second call never reached NavNet.
		proxy.shutdown();
		proxy.shutdown();
		final List<String> lines = Files.readAllLines(Path.of(log));
		// The login service is stopped before NavNet shuts down, although the test stopped neither
		// one itself.
		assertEquals(List.of("loginServiceStop", "shutdown"), lines.subList(lines.size() - 2, lines.size()));
		assertEquals(1, lines.stream().filter("shutdown"::equals).count());
	}

	@Test
	void job02FollowsHandheldsAttachingAndDetaching() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		// Registered before the attach, so it must hear the connection that NavNet.attach reports
		// as notify event 1.
		final Classroom.Connections early = new Classroom.Connections();
		proxy.addNodeConnectionListener(early);
		final Classroom.Handheld handheld = Classroom.attach();
		// The listener may be told after attach returns, so the test polls instead of checking at
		// once.
		Classroom.await(() -> early.connected.contains(handheld.id));
		assertTrue(proxy.isConnected(handheld.id));
		assertEquals(handheld.handle, proxy.getHandle(handheld.id));
		// dumpDevices lists each device as the handle's native pointer, a colon, and the node id.
		assertTrue(proxy.dumpDevices().contains(handheld.handle.getCPtr() + ":" + handheld.id));
		final Classroom.Connections late = new Classroom.Connections();
		// A listener added after the attach is checked with no wait, so it must be told of
		// handhelds that are already connected when it registers.
		proxy.addNodeConnectionListener(late);
		assertTrue(late.connected.contains(handheld.id));

		// Detach removes the handheld from NavNet's table and fires notify event 2.
		NavNet.detach(handheld.handle);
		Classroom.await(() -> early.disconnected.contains(handheld.id));
		assertFalse(proxy.isConnected(handheld.id));
		assertFalse(Arrays.asList(proxy.getConnectedNodes()).contains(handheld.id));
		// Statistics are kept per handle and are still readable after the disconnection; the
		// disconnection counter is awaited on its own.
		final IStatisticalObject statistics = proxy.getStatisticalMap(handheld.id).get(handheld.handle);
		Classroom.await(() -> statistics.getDisconnections() == 1);
		assertEquals(1, statistics.getConnections());
	}

	@Test
	void job03ReadsAHandheldsInfo() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		// getNodeInfo fills these values from the NodeInfo that Classroom.attach supplied, copied
		// across by NavNet.getNodeInfo.
		final NavNetNodeInfo info = (NavNetNodeInfo) proxy.getNodeInfo(handheld.id);
		assertEquals(80, info.getBatteryInfo().getBatteryLevel());
		assertEquals(1, info.getBatteryInfo().getRechargeableBatteryCharging());
		assertEquals(64000L, info.getNodeMemoryInfo().getRam());
		assertEquals(".tns", info.getNodeFilesInfo().getFileExtensions());
		assertArrayEquals(new String[] { ".tco", ".tcc" }, info.getNodeFilesInfo().getOsExtensions());
		assertEquals(3, info.getNodeSWVersionsInfo().getVersion().getMajor());
		assertEquals(1219, info.getNodeSWVersionsInfo().getVersion().getBuild());
		assertEquals(4, info.getNodeScreenInfo().getWidth());
		assertEquals(7, info.getWirelessInfo().getCradleId());
		// getNodeInfoCached must return the very object that the previous getNodeInfo produced,
		// not a fresh read.
		assertSame(info, proxy.getNodeInfoCached(handheld.id));
	}

	@Test
	void job04LogsHandheldsIntoTheClassSession() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Session session = Classroom.session();
		final Classroom.Handheld handheld = Classroom.attach();
		// handheld.login returns NavNet.login's triple: the result (1 means accepted), the session
		// handle granted, and the user type (1 teacher, 2 student).
		final int[] login = handheld.login("teacher1", "secret");
		assertEquals(1, login[0]);
		// The session maps the granted handle back to the user name.
		assertEquals("teacher1", session.handles.get(login[1]));
		assertEquals(1, login[2]);

		proxy.endClassSession();
		proxy.stopLoginService();
		// With the login service stopped, NavNet.login has no listener and answers -259, so any
		// result other than 1 passes here.
		assertNotEquals(1, handheld.login("teacher1", "secret")[0]);
	}

	@Test
	void job05TakesFilesAndRequestsFromHandhelds() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		Classroom.session();
		// A copy-on-write list, because events may be added from callback threads while the test
		// reads it.
		final List<NodeRequestEvent> events = new CopyOnWriteArrayList<NodeRequestEvent>();
		proxy.addNodeRequestListener(events::add);
		final Classroom.Handheld handheld = Classroom.attach();
		handheld.login("student1", "secret");

		// NavNet.sendFileToTeacher asks the sync callback at progress 0, copies the file into the
		// incoming folder, and then calls again at full progress. It returns 1 only if the second
		// call accepted.
		assertEquals(1, NavNet.sendFileToTeacher(handheld.handle, Classroom.file("answer.tns", "42")));
		Classroom.await(() -> events.stream().anyMatch(e -> e instanceof UnpromptedSendEvent && handheld.id.equals(e.getNodeID())));
		final UnpromptedSendEvent sent = (UnpromptedSendEvent) events.stream().filter(e -> e instanceof UnpromptedSendEvent).findFirst().get();
		assertEquals("answer.tns", sent.getOriginalFileName());
		// The event's actual path names the copy in the incoming folder, and its contents must
		// match what was sent.
		assertEquals("42", Files.readString(Path.of(sent.getActualFilePath())));
		// A freshly attached handheld that never logged in is refused with -272, the same code a
		// wrong password gets.
		assertEquals(-272, NavNet.sendFileToTeacher(Classroom.attach().handle, Classroom.file("other.tns", "0")));

		// The sync callback runs with type 6. The last segment of the requested folder, unit7, is
		// expected under the incoming folder.
		NavNet.requestFolder(handheld.handle, "units/unit7");
		assertTrue(new File(TEMP, "TestIncomming/unit7").isDirectory());
		proxy.sendPendingQueuedItemsNotification(handheld.id);
		// The ProcessQueueEvent may arrive after the notification call returns, so it is awaited.
		Classroom.await(() -> events.stream().anyMatch(e -> e instanceof ProcessQueueEvent && handheld.id.equals(e.getNodeID())));
		proxy.sendQueueEmptyNotification(handheld.id);
		proxy.releaseConnection(handheld.id);
	}

	@Test
	void job06SendsFilesToAHandheld() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final String source = Classroom.file("doc.tns", "hello").getPath();
		// NavNet.putFile resolves the destination inside the handheld's storage folder, so the
		// leading slash means its root.
		proxy.sendFileToNode(handheld.id, source, "/doc1.tns");
		final Classroom.Progress progress = new Classroom.Progress();
		proxy.sendFileToNode(handheld.id, source, "/doc2.tns", progress);
		// NavNet reports progress out of 10000 and sets it to full when a transfer finishes; 100
		// is that full value scaled to a percentage.
		assertEquals(100, progress.highestUpdate);
		proxy.sendQPFileToNode(handheld.id, source, "/doc3.tns", true, true, 5);
		final Classroom.Progress status = new Classroom.Progress();
		proxy.sendFile(handheld.id, source, "/doc4.tns", status);
		assertEquals(100, status.percentage);
		for (int i = 1; i <= 4; i++) {
			assertEquals("hello", Files.readString(new File(handheld.storage, "doc" + i + ".tns").toPath()));
		}

		// An OS file is not stored as a file. Its 10 bytes come off the free storage instead,
		// 10000 to 9990, the same arithmetic NavNet.installOS applies.
		proxy.sendFileToNode(handheld.id, Classroom.file("os.tcc", "0123456789").getPath(), "/os.tcc");
		assertFalse(new File(handheld.storage, "os.tcc").exists());
		assertEquals(9990L, ((NavNetNodeInfo) proxy.getNodeInfo(handheld.id)).getNodeMemoryInfo().getStorageAvailable());
		// NavNet's copy returns -275 when the destination folder is missing, and the
		// DeviceFileException carries that code.
		final DeviceFileException badPath = assertThrows(DeviceFileException.class,
				() -> proxy.sendFileToNode(handheld.id, source, "/missing/doc.tns"));
		assertEquals(-275, badPath.getCode());
	}

	@Test
	void job07GetsFilesFromAHandheld() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		Files.writeString(new File(handheld.storage, "work.tns").toPath(), "work");
		// A fresh host folder per run keeps the three received copies apart from any other run's
		// files.
		final File host = Files.createTempDirectory(Classroom.ROOT.toPath(), "received").toFile();
		// Three receive entry points; each one is checked by the file it writes, through
		// NavNet.getFile, which copies from storage to the host path.
		proxy.receiveFileFromNode(handheld.id, "/work.tns", new File(host, "a.tns").getPath());
		proxy.receiveFileFromNodeProgress(handheld.id, "/work.tns", new File(host, "b.tns").getPath(), new Classroom.Progress());
		proxy.getFile(handheld.id, "/work.tns", new File(host, "c.tns").getPath(), new Classroom.Progress());
		for (final String name : List.of("a.tns", "b.tns", "c.tns")) {
			assertEquals("work", Files.readString(new File(host, name).toPath()));
		}
	}

	@Test
	void job08ManagesAHandheldsFiles() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		proxy.mkDir(id, "/class1");
		// NavNet.mkDir returns -279 for an existing path and -264 for a missing parent. mkDirs
		// must therefore get past the existing /class1 and create unit1, with a trailing slash on
		// the path.
		proxy.mkDirs(id, "/class1/unit1/");
		proxy.validateFolderStructureOnNode(id, "/class1/unit1");
		Files.writeString(new File(handheld.storage, "class1/a.tns").toPath(), "a");
		proxy.copyFile(id, "/class1/a.tns", "/class1/b.tns", new Classroom.Progress());
		// rename gets both the new name and the full new path; NavNet.rename moves the file to the
		// full path.
		proxy.rename(id, "/class1/b.tns", "c.tns", "/class1/c.tns");
		assertTrue(proxy.doesPathExist(id, "/class1/c.tns"));
		assertFalse(proxy.doesPathExist(id, "/class1/b.tns"));
		assertTrue(proxy.isFile(id, "/class1/a.tns"));
		assertTrue(proxy.isFolder(id, "/class1/unit1"));
		// isFolderPath answers with an int, 1 for a folder.
		assertEquals(1, proxy.isFolderPath(id, "/class1"));
		assertEquals(1L, proxy.getFileAttributes(id, "/class1/a.tns").getSize());
		// NavNet.dirEnumInit sorts the entries, so the names come back in file order: a.tns,
		// c.tns, unit1.
		final List<String> names = proxy.enumDirectory(id, "/class1").stream().map(FileAttributesProxy::getName).collect(Collectors.toList());
		assertEquals(List.of("a.tns", "c.tns", "unit1"), names);
		assertArrayEquals(names.toArray(), proxy.listChildren(id, "/class1"));

		// unit1 is removed while it is empty, because NavNet.rmDir returns -280 for a folder that
		// is not empty.
		proxy.rmDir(id, "/class1/unit1");
		proxy.deleteFileFromNode(id, "/class1/c.tns");
		proxy.deleteFileFromNodeProgress(id, "/class1/a.tns", new Classroom.Progress());
		assertArrayEquals(new String[0], proxy.listChildren(id, "/class1"));
		proxy.mkDir(id, "/class1/unit2");
		Files.writeString(new File(handheld.storage, "class1/unit2/d.tns").toPath(), "d");
		proxy.mkDir(id, "/Developer Unit");
		// Everything under the root goes, including unit2, which still holds d.tns, but "Developer
		// Unit" must stay.
		proxy.deleteAllFilesFromNode(id);
		assertArrayEquals(new String[] { "Developer Unit" }, proxy.listChildren(id, "/"));
	}

	@Test
	void job09InstallsAnOsOrADictionary() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		// The handheld starts with 10000 bytes free; a 4000-byte OS leaves 6000.
		proxy.installOS(handheld.id, Classroom.file("os.tco", "x".repeat(4000)).getPath(), new Classroom.Progress());
		assertEquals(6000L, ((NavNetNodeInfo) proxy.getNodeInfo(handheld.id)).getNodeMemoryInfo().getStorageAvailable());

		final Classroom.Progress status = new Classroom.Progress();
		final String dictionary = Classroom.file("dictionary.tcd", "x".repeat(11000)).getPath();
		// 11000 bytes do not fit in the 6000 left. The call must throw the disk-full message and
		// put error detail 4 in the status listener.
		final NodeCommException full = assertThrows(NodeCommException.class, () -> proxy.installDictionary(handheld.id, dictionary, status));
		assertEquals("Error.DeviceInstallDictionary.DiskFull", full.getMessage());
		assertEquals(4, status.errorDetail);
	}

	@Test
	void job10CapturesAHandheldsScreen() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		// getScreen returns the handheld's own array, so writing into it changes what
		// NavNet.getNodeScreen copies out.
		final byte[] screen = NavNet.getScreen(handheld.handle);
		screen[0] = 0x3C;
		screen[3] = 0x0F;
		final BufferedImage image = proxy.getScreen(handheld.id, true).getImage();
		assertEquals(4, image.getWidth());
		assertEquals(2, image.getHeight());
		// At 4 bits per pixel a row of 4 pixels takes 2 bytes, high nibble first. Byte 0x3C gives
		// pixels (0,0)=3 and (1,0)=C, each moved up to 0x30 and 0xC0. Byte 3 is the second byte of
		// row 1, so its low nibble F becomes pixel (3,1)=0xF0.
		assertEquals(0x30, image.getRaster().getSample(0, 0, 0));
		assertEquals(0xC0, image.getRaster().getSample(1, 0, 0));
		assertEquals(0xF0, image.getRaster().getSample(3, 1, 0));
		// The raw display bytes come back unchanged, unlike the decoded image above.
		assertArrayEquals(screen, proxy.getDeviceDisplayDataArray(handheld.id, screen.length, new Classroom.Progress(), new Rectangle()));
	}

	@Test
	void job11SendsCommandsToHandhelds() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		proxy.startQuickPoll(id, true, false, 0x01020304);
		proxy.stopQuickPoll(id);
		proxy.startMonitoring(id);
		proxy.stopMonitoring(id);
		proxy.pauseNodes(id);
		proxy.resumeNodes(id);
		proxy.sendSessionEndMessage(id);
		proxy.updateTransferState(id, 2);
		proxy.identifyNode(id, true);
		proxy.sendNetworkNameToNode(id, "Lab");
		proxy.clearNetworkNameFromNode(id);
		// NavNet.write keeps a copy of each write in the handheld's list for the connection's
		// port, one entry per message.
		final List<byte[]> received = handheld.received(NavNet.MESSAGE_PORT);
		// Eleven calls, one message each. They are compared as a set because the arrival order is
		// not checked.
		Classroom.await(() -> received.size() == 11);
		final Set<String> messages = received.stream().map(Arrays::toString).collect(Collectors.toSet());
		// The arguments show up in the bytes: the int 0x01020304 as 4, 3, 2, 1, low byte first,
		// after a 4; transfer state 2 as 0x3A 2; and the name Lab as its characters after 0xF2 0.
		final Set<String> expected = Set.of(new byte[] { 0x35, 0, 1, 4, 4, 3, 2, 1, 0 }, new byte[] { 0x34 }, new byte[] { 0x50 },
				new byte[] { 0x51 }, new byte[] { 0x37 }, new byte[] { 0x39 }, new byte[] { 50 }, new byte[] { 0x3A, 2 },
				new byte[] { 0x52 }, new byte[] { (byte) 0xF2, 0, 'L', 'a', 'b' }, new byte[] { (byte) 0xF2, 1 })
				.stream().map(Arrays::toString).collect(Collectors.toSet());
		assertEquals(expected, messages);
	}

	@Test
	void job12PassesPollResponsesOn() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		// The message service must be running, because NavNet.sendMessage calls whatever listener
		// is registered for MESSAGE_PORT.
		proxy.startMessageService();
		final Classroom.Handheld handheld = Classroom.attach();
		final Classroom.Responses responses = new Classroom.Responses(handheld.id);
		proxy.addResponseListener(responses);
		NavNet.sendMessage(handheld.handle, Classroom.Responses.quickPoll(0, "0123456789abcdef0123456789abcdef", "x=2"));
		// heard is checked at once, with no await, and kind 0 is reported as a change.
		assertEquals(List.of("change 0123456789abcdef0123456789abcdef x=2"), responses.heard);
	}

	@Test
	void job13PressesKeysOnAHandheld() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		proxy.sendEventToNode(handheld.id, new NspireVirtualKeyStroke(1, new byte[] { 0x11, 0x22, 0x33 }));
		// Key strokes go to port 16450 as two writes: the command bytes, then the event.
		final List<byte[]> received = handheld.received(16450);
		assertArrayEquals(NspireVirtualKeyStroke.VIRTUAL_KEY_STROKE_EVENT_COMMAND, received.get(0));
		final byte[] event = received.get(1);
		assertEquals(26, event.length);
		// The 26-byte event holds the stroke's first argument at byte 4 and 2 at byte 5, and the
		// three key bytes land at 6, 8 and 24, not side by side.
		assertEquals(1, event[4]);
		assertEquals(2, event[5]);
		assertEquals(0x11, event[6]);
		assertEquals(0x22, event[8]);
		assertEquals(0x33, event[24]);
	}

	@Test
	void job14AnswersTransportAndTypeQuestions() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld usb = Classroom.attach();
		// A second handheld on transport 2, built with info arguments 15, 3, 16, is the non-USB,
		// colour case.
		final Classroom.Handheld wireless = Classroom.attach(Classroom.info(Classroom.electronicId(), 15, 3, 16), 2);
		assertTrue(proxy.isUSBConnection((NavNetNodeID) usb.id));
		assertFalse(proxy.isUSBConnection((NavNetNodeID) wireless.id));
		assertFalse(NavNetCommProxy.isColorNode(usb.id));
		assertTrue(NavNetCommProxy.isColorNode(wireless.id));
		// The supported type codes come back as a fixed array in this order.
		assertArrayEquals(new byte[] { 30, 14, 31, 15, 32, 16, 13 }, proxy.getSupportedNodesTypeCodes());
		assertEquals("/", proxy.getUserDataPath(usb.id));
		assertTrue(proxy.isDeviceStillResponsive(usb.id));
	}

	@Test
	void job15RunsDemoHandhelds() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Session session = Classroom.session();
		// The proxy keeps 60 dummy electronic ids.
		assertEquals(60, proxy.getDummyElectonicIds().size());
		final INodeID id = Classroom.demoId(proxy, 1);
		final Classroom.Connections connections = new Classroom.Connections();
		proxy.addNodeConnectionListener(connections);
		// Connection listeners hear the dummy's connection with no NavNet handheld behind it, and
		// its cached info is named DUMMY DEVICE.
		proxy.generateConnectionEvent(id);
		Classroom.await(() -> connections.connected.contains(id));
		assertEquals("DUMMY DEVICE", ((NavNetNodeInfo) proxy.getNodeInfoCached(id)).getName());

		final DummyNodeHandle dummy = proxy.getDummyPool().get(id);
		dummy.setLoginUser("student9");
		dummy.setSessionHandle(session.login("student9", id));
		proxy.generateLoginEvent(id);
		// Login statistics are keyed by the dummy's handle, just as they are for a real handle.
		assertEquals(1, proxy.getStatisticalMap(id).get(dummy).getLogins());
		proxy.resetDummySessionHandle();
		// resetDummySessionHandle sets the dummy's session handle back to 0.
		assertEquals(0, dummy.getSessionHandle().getValue());
		final NodeInfo info = proxy.getDummyNodeInfo(new NodeInfo(), 1, 15);
		// Index 1 fills in the first dummy id, so the index counts from 1.
		assertEquals(proxy.getDummyElectonicIds().get(0), info.getElectronicId());

		proxy.generateDisconnectionEvent(id);
		Classroom.await(() -> connections.disconnected.contains(id));
	}

	@Test
	void job16WorksWithoutAHandheld() throws Exception {
		// The mock proxy serves the same calls without a handheld, taking null node ids.
		final NavNetCommProxy mock = MockNavNetCommProxy.getInstance();
		final File file = Classroom.file("mock.tns", "mock bytes");
		final Classroom.Progress status = new Classroom.Progress();
		mock.sendFile(null, file.getPath(), "/mock.tns", status);
		assertEquals(100, status.percentage);
		assertTrue(mock.enumDirectory(null, "/").stream().anyMatch(entry -> "mock.tns".equals(entry.getName())));
		final File back = new File(file.getParentFile(), "back.tns");
		mock.getFile(null, "/mock.tns", back.getPath(), new Classroom.Progress());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(back.toPath()));
		assertTrue(((MockNavNetCommProxy) mock).getSentFileHistory(null).contains(file.getPath()));
		// The mock's display data for length 2 is the fixed bytes -127 and -126.
		assertArrayEquals(new byte[] { -127, -126 }, mock.getDeviceDisplayDataArray(null, 2, null, null));
		final NodeInfo info = new NodeInfo();
		((MockNavNetCommProxy) mock).getDeviceInfo(new NavNetNodeID((byte) 1, new byte[] { 0x0C }), info);
		// getDeviceInfo writes the id's bytes as lowercase two-digit hex, so 0x0C becomes 0c.
		assertEquals("0c", info.getElectronicId());
	}
}
