/*
 * Checks the exact bytes of transfer-state and identify messages, the exceptions for a handheld
 * that has gone, and how the message service turns incoming poll messages into change or submit
 * responses. Sent bytes are read from NavNet's per-port lists; incoming messages are pushed
 * through NavNet.sendMessage into the registered service.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ti.eps.navnet.NavNet;
import com.ti.et.education.commproxy.NspireVirtualKeyStroke;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The messages sent to handhelds and the responses read from them.
 */
class MessageRulesTest {

	@Test
	void transferStatesAndBlinkOffHaveTheirBytes() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		proxy.updateTransferState(handheld.id, 0);
		proxy.updateTransferState(handheld.id, 1);
		proxy.identifyNode(handheld.id, false);
		// Transfer states 0 to 2 are accepted. State 3 throws before anything is written, so only
		// three messages arrive.
		assertThrows(IllegalArgumentException.class, () -> proxy.updateTransferState(handheld.id, 3));
		final List<byte[]> received = handheld.received(NavNet.MESSAGE_PORT);
		Classroom.await(() -> received.size() == 3);
		// identifyNode(false) sends 83 (0x53), one above the 0x52 that true sends.
		assertEquals(Set.of("[58, 0]", "[58, 1]", "[83]"), received.stream().map(Arrays::toString).collect(Collectors.toSet()));
	}

	@Test
	void commandsToAGoneHandheld() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach();
		NavNet.detach(handheld.handle);
		// The proxy learns of the detach through its notify callback, so this waits until it
		// reports the node gone.
		Classroom.await(() -> !proxy.isConnected(handheld.id));
		assertThrows(NodeNotResponsiveException.class, () -> proxy.identifyNode(handheld.id, true));
		assertThrows(NodeNotResponsiveException.class,
				() -> proxy.sendEventToNode(handheld.id, new NspireVirtualKeyStroke(1, new byte[] { 1, 2, 3 })));
		// stopQuickPoll on a gone handheld must not throw.
		proxy.stopQuickPoll(handheld.id);
	}

	@Test
	void responsesAreReadAsChangeOrSubmit() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		proxy.startMessageService();
		final Classroom.Handheld handheld = Classroom.attach();
		final Classroom.Responses responses = new Classroom.Responses(handheld.id);
		proxy.addResponseListener(responses);
		final String guid = "fedcba9876543210fedcba9876543210";
		NavNet.sendMessage(handheld.handle, Classroom.Responses.quickPoll(1, guid, "done"));
		// A change message: kind 66, then 16 GUID bytes at 1 to 16, then the text. Bytes 0x0A,
		// fourteen zeros and 0xFF print as the 32-hex-digit GUID, followed by "ok".
		final byte[] change = new byte[19];
		change[0] = 66;
		change[1] = 0x0A;
		change[16] = (byte) 0xFF;
		change[17] = 'o';
		change[18] = 'k';
		NavNet.sendMessage(handheld.handle, change);
		// The message 0x36 0 must add nothing, since heard ends with two entries.
		NavNet.sendMessage(handheld.handle, new byte[] { 0x36, 0 });
		assertEquals(List.of("submit " + guid + " done", "change 0a" + "00".repeat(14) + "ff ok"), responses.heard);
	}
}
