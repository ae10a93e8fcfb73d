/*
 * Tests attach handhelds, set up their storage either through the proxy or by writing into the
 * storage folder directly, then call the proxy's file operations. They assert the code, and
 * sometimes the message, that the thrown exception carries, or the null or false that query
 * methods return. One test runs the mock proxy in a child JVM and checks the file it leaves
 * behind. In transfersMapNavNetCodes, the detach comes last because every later call on that id
 * throws NodeNotResponsiveException.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.navnet.NavNet;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.exceptions.DeviceFileException;
import com.ti.et.education.commproxy.exceptions.FolderStructureNotSupportedException;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * How NavNet's result codes become exceptions and semantic codes in the file operations, and the
 * folder rules they rest on.
 */
class FileRulesTest {

	private static int code(final Executable call) {
		// JUnit's assertThrows also accepts subclasses, so DeviceFileException and other
		// NodeCommException types pass; the test fails if nothing is thrown.
		return assertThrows(NodeCommException.class, call).getCode();
	}

	@Test
	void transfersMapNavNetCodes() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		// Nothing is ever written at this host path.
		final String missing = new File(Classroom.ROOT, "missing.tns").getPath();
		final String source = Classroom.file("a.tns", "a").getPath();

		// The host source file does not exist.
		assertEquals(-2, code(() -> proxy.sendFileToNode(id, missing, "/a.tns")));
		final Classroom.Progress status = new Classroom.Progress();
		assertEquals(-264, code(() -> proxy.getFile(id, "/none.tns", missing, status)));
		// The listener still reaches 100 percent even though the transfer fails.
		assertEquals(100, status.percentage);
		// receiveFileFromNode is expected to carry the same code as getFile, thrown as the
		// narrower DeviceFileException.
		assertEquals(-264, assertThrows(DeviceFileException.class, () -> proxy.receiveFileFromNode(id, "/none.tns", missing)).getCode());
		proxy.sendFileToNode(id, source, "/a.tns");
		// The file now exists on the handheld, so the copy fails only because the target folder
		// /no is absent.
		assertEquals(-275, code(() -> proxy.copyFile(id, "/a.tns", "/no/a.tns", new Classroom.Progress())));

		NavNet.detach(handheld.handle);
		// The test waits until the proxy drops the id; from then on, calls throw
		// NodeNotResponsiveException rather than a coded error.
		Classroom.await(() -> !proxy.isConnected(id));
		assertThrows(NodeNotResponsiveException.class, () -> proxy.sendFileToNode(id, source, "/b.tns"));
		assertThrows(NodeNotResponsiveException.class, () -> proxy.getNodeInfo(id));
		assertThrows(NodeNotResponsiveException.class, () -> proxy.getScreen(id, true));
	}

	@Test
	void mockGetFileKeepsTheHostFileAfterExit() throws Exception {
		final File source = Classroom.file("kept.tns", "kept");
		final File dest = new File(source.getParentFile(), "back.tns");
		// Uses the running JVM's own launcher and class path, so the child sees the same classes
		// as the test.
		final String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		final Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MockGetFile.class.getName(), source.getPath(),
				dest.getPath()).inheritIO().start();
		// The java launcher exits with a nonzero status on an uncaught exception, so 0 means main
		// returned normally.
		assertEquals(0, process.waitFor());
		// The destination is read only after the child JVM has exited.
		assertEquals("kept", Files.readString(dest.toPath()));
	}

	/** Gets a file back from the mock in a JVM of its own, which then exits. */
	static final class MockGetFile {
		public static void main(final String[] args) throws Exception {
			final NavNetCommProxy mock = MockNavNetCommProxy.getInstance();
			mock.sendFile(null, args[0], "/kept.tns", new Classroom.Progress());
			mock.getFile(null, "/kept.tns", args[1], new Classroom.Progress());
		}
	}

	@Test
	void folderOperationsMapNavNetCodes() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		proxy.mkDir(id, "/full");
		// Writing straight into storage makes /full non-empty without going through the proxy.
		Files.writeString(new File(handheld.storage, "full/a.tns").toPath(), "a");
		Files.writeString(new File(handheld.storage, "full/b.tns").toPath(), "b");

		// mkDir on an existing folder fails with -279; on an absent parent it fails with -264.
		assertEquals(-279, assertThrows(DeviceFileException.class, () -> proxy.mkDir(id, "/full")).getCode());
		assertEquals(-264, assertThrows(DeviceFileException.class, () -> proxy.mkDir(id, "/none/sub")).getCode());
		// rmDir on a non-empty folder gives -1; on an absent folder it gives -264.
		assertEquals(-1, code(() -> proxy.rmDir(id, "/full")));
		assertEquals(-264, code(() -> proxy.rmDir(id, "/none")));
		// Renaming onto a name that already exists fails with -279.
		assertEquals(-279, code(() -> proxy.rename(id, "/full/a.tns", "b.tns", "/full/b.tns")));
		assertEquals(-264, code(() -> proxy.getFileAttributes(id, "/none.tns")));
		// An absent folder in enumDirectory gives -273, unlike the -264 for an absent file above.
		assertEquals(-273, code(() -> proxy.enumDirectory(id, "/none")));
		// These query methods report an absent path as null or false instead of throwing.
		assertNull(proxy.listChildren(id, "/none"));
		assertFalse(proxy.doesPathExist(id, "/none"));
		assertFalse(proxy.isFolder(id, "/none"));
	}

	@Test
	void deleteFallsBackToRmDirForFolders() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		proxy.mkDir(id, "/empty");
		proxy.mkDir(id, "/full");
		Files.writeString(new File(handheld.storage, "full/a.tns").toPath(), "a");

		// The empty folder is removed through the delete call.
		proxy.deleteFileFromNode(id, "/empty");
		assertFalse(new File(handheld.storage, "empty").exists());
		final NodeCommException notEmpty = assertThrows(NodeCommException.class, () -> proxy.deleteFileFromNode(id, "/full"));
		assertEquals("Error.DirectoryNotEmpty", notEmpty.getMessage());
		// Both failures carry -5, so only the message tells a non-empty folder from an absent
		// file.
		assertEquals(-5, notEmpty.getCode());
		final NodeCommException missing = assertThrows(NodeCommException.class, () -> proxy.deleteFileFromNode(id, "/none.tns"));
		assertEquals("Error.DeviceFileNotFound", missing.getMessage());
		assertEquals(-5, missing.getCode());
	}

	@Test
	void deleteAllKeepsAFolderHoldingAnExemptPathAndGoesOn() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final INodeID id = handheld.id;
		proxy.mkDir(id, "/Unit9");
		Files.writeString(new File(handheld.storage, "Unit9/keep.tns").toPath(), "k");
		Files.writeString(new File(handheld.storage, "Unit9/drop.tns").toPath(), "d");
		Files.writeString(new File(handheld.storage, "z.tns").toPath(), "z");

		// Unit9 stays because it holds the exempt file. drop.tns and z.tns are deleted, leaving
		// Unit9 alone at the root with just keep.tns.
		proxy.deleteAllFilesFromNode(id, List.of("/Unit9/keep.tns"));
		assertArrayEquals(new String[] { "Unit9" }, proxy.listChildren(id, "/"));
		assertArrayEquals(new String[] { "keep.tns" }, proxy.listChildren(id, "/Unit9"));
	}

	@Test
	void installDeficitIsWholeKilobytesNeverBelowOne() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		final Classroom.Progress status = new Classroom.Progress();
		// 10500 bytes against the 10000 bytes of storage that Classroom.info reports leaves a
		// 500-byte shortfall. Rounded up to whole kilobytes, that is 1, which is the errorDetail
		// expected below.
		final String os = Classroom.file("os.tco", "x".repeat(10500)).getPath();
		assertEquals(-1, code(() -> proxy.installOS(handheld.id, os, status)));
		assertEquals(1, status.errorDetail);
		// The same call is repeated to check the message key of the thrown exception.
		assertEquals("Error.DeviceInstallOS.DiskFull", assertThrows(NodeCommException.class, () -> proxy.installOS(handheld.id, os, status)).getMessage());
		// An absent OS file on the host gives -264.
		assertEquals(-264, code(() -> proxy.installOS(handheld.id, new File(Classroom.ROOT, "none.tco").getPath(), status)));
	}

	@Test
	void olderHandheldsTakeOneFolderLevelOnly() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		// Major version 1 makes this an older handheld.
		final Classroom.Handheld older = Classroom.attach(Classroom.info(Classroom.electronicId(), 14, 1, 4), 1);
		// A single folder level, with its trailing slash, is accepted.
		proxy.validateFolderStructureOnNode(older.id, "/class1/");
		assertThrows(FolderStructureNotSupportedException.class, () -> proxy.validateFolderStructureOnNode(older.id, "/class1/unit1"));
		// The root alone is rejected as well.
		assertThrows(FolderStructureNotSupportedException.class, () -> proxy.validateFolderStructureOnNode(older.id, "/"));
		assertThrows(FolderStructureNotSupportedException.class, () -> proxy.mkDirs(older.id, "/class1/unit1"));
		// mkDirs rejects the path before creating even the first level.
		assertFalse(new File(older.storage, "class1").exists());

		final Classroom.Handheld iris = Classroom.attach(Classroom.info(Classroom.electronicId(), 14, NavNetCommProxy.IRIS_DEVICE_MAJOR_BUILD_NUMBER, 4), 1);
		proxy.mkDir(iris.id, "/class1");
		// On a handheld with the IRIS major version, the nested folder is created under the
		// existing parent.
		proxy.mkDirs(iris.id, "/class1/unit1");
		assertTrue(new File(iris.storage, "class1/unit1").isDirectory());
	}
}
