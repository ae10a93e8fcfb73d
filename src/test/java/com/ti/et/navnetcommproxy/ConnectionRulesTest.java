/*
 * Tests drive the proxy's demo pool through generateConnectionEvent, generateDisconnectionEvent
 * and its dummy node listener. They check how connect events pair handles with ids, how events
 * queued behind an earlier one are ordered, and what per-handle statistics record. Each test takes
 * its own pool position (2, 3 or 4) and ends by disconnecting it, so tests sharing the proxy do
 * not see each other's pairings. The demo electronic-id list is changed only inside try blocks and
 * restored in finally.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeNotificationListener;
import com.ti.et.education.commproxy.INodeConnectionListener;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IStatisticalObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The pairing of handles and ids as handhelds attach, and the statistics that follow it.
 */
class ConnectionRulesTest {

	@Test
	void repeatedAttachOfTheSameHandleAndIdIsIgnored() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final INodeID id = Classroom.demoId(proxy, 2);
		final Classroom.Connections connections = new Classroom.Connections();
		proxy.addNodeConnectionListener(connections);
		proxy.generateConnectionEvent(id);
		// A second event for the same handle and id while the first pairing stands.
		proxy.generateConnectionEvent(id);
		final DummyNodeHandle handle = proxy.getDummyPool().get(id);
		Classroom.await(() -> proxy.getStatisticalMap(id).get(handle) != null);
		// Gives the second event time to be handled; without this pause, a count of 1 could only
		// mean the duplicate had not run yet.
		Thread.sleep(100);
		// The listener stays on the shared proxy, so only this id's events are counted.
		assertEquals(1, connections.connected.stream().filter(id::equals).count());
		assertEquals(1, proxy.getStatisticalMap(id).get(handle).getConnections());
		proxy.generateDisconnectionEvent(id);
		Classroom.await(() -> !proxy.isConnected(id));
	}

	@Test
	void laterAttachOfTheSameHandleReplacesTheOldPairing() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final INodeID oldId = Classroom.demoId(proxy, 3);
		final List<String> electronicIds = proxy.getDummyElectonicIds();
		// The test pairs pool position 3 with list index 2.
		final String oldElectronicId = electronicIds.get(2);
		final Classroom.Connections connections = new Classroom.Connections();
		proxy.addNodeConnectionListener(connections);
		proxy.generateConnectionEvent(oldId);
		Classroom.await(() -> proxy.isConnected(oldId));
		try {
			// With the electronic id changed, the next connect event for the same handle reports a
			// different id, and the old id must be disconnected.
			electronicIds.set(2, "0E00000000000003");
			proxy.generateConnectionEvent(oldId);
			Classroom.await(() -> connections.disconnected.contains(oldId));
		} finally {
			electronicIds.set(2, oldElectronicId);
		}
		// The eight bytes are the hex pairs of the electronic id set above.
		final NavNetNodeID newId = new NavNetNodeID((byte) 15, new byte[] { 0x0E, 0, 0, 0, 0, 0, 0, 3 });
		Classroom.await(() -> proxy.isConnected(newId));
		assertFalse(Arrays.asList(proxy.getConnectedNodes()).contains(oldId));
		// The handle that belonged to the old id is now paired with the new one.
		assertEquals(proxy.getDummyPool().get(oldId), proxy.getHandle(newId));
		// The event is raised by the pool key, the old id, and the disconnect then reaches the new
		// id.
		proxy.generateDisconnectionEvent(oldId);
		Classroom.await(() -> !proxy.isConnected(newId));
	}

	@Test
	void eventsWaitingOnOneEarlierEventRunOneAfterTheOther() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final INodeID oldId = Classroom.demoId(proxy, 4);
		final List<String> electronicIds = proxy.getDummyElectonicIds();
		final String oldElectronicId = electronicIds.get(3);
		final NavNetNodeID newId = new NavNetNodeID((byte) 15, new byte[] { 0x0E, 0, 0, 0, 0, 0, 0, 4 });
		final CountDownLatch release = new CountDownLatch(1);
		final List<INodeID> connected = new CopyOnWriteArrayList<INodeID>();
		// The first attach holds its thread until both later attaches wait on it; the detach that
		// the first of them fires takes a while, long enough for the other to overtake it.
		proxy.addNodeConnectionListener(new INodeConnectionListener() {
			@Override
			public void nodeConnected(final INodeID nodeID) {
				connected.add(nodeID);
				try {
					// Only the first connect of the old id blocks, for up to 5 seconds; every
					// other connect returns at once.
					release.await(oldId.equals(nodeID) ? 5 : 0, TimeUnit.SECONDS);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public void nodeDisconnected(final INodeID nodeID) {
				try {
					Thread.sleep(oldId.equals(nodeID) ? 300 : 0);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		proxy.generateConnectionEvent(oldId);
		Classroom.await(() -> connected.contains(oldId));
		try {
			electronicIds.set(3, "0E00000000000004");
			proxy.generateConnectionEvent(oldId);
			// Both reattaches carry the changed electronic id and queue behind the still-blocked
			// first connect.
			proxy.generateConnectionEvent(oldId);
			// Gives both events time to queue before the first is released.
			Thread.sleep(100);
			release.countDown();
			Classroom.await(() -> proxy.isConnected(newId));
			// This is longer than the 300 ms disconnect delay, so a second connect for the new id
			// would have arrived by now.
			Thread.sleep(500);
		} finally {
			electronicIds.set(3, oldElectronicId);
		}
		// Two queued attaches produce exactly one connect for the new id.
		assertEquals(1, connected.stream().filter(newId::equals).count());
		proxy.generateDisconnectionEvent(oldId);
		Classroom.await(() -> !proxy.isConnected(newId));
	}

	@Test
	void statisticsCountLoginsAndFailures() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		Classroom.session();
		final Classroom.Handheld handheld = Classroom.attach();
		// A wrong password is expected to count as one login failure.
		handheld.login("student1", "wrong");
		handheld.login("student1", "secret");
		// Statistics are looked up per handle inside the map returned for the node's id.
		final IStatisticalObject statistics = proxy.getStatisticalMap(handheld.id).get(handheld.handle);
		assertEquals(1, statistics.getLogins());
		assertEquals(1, statistics.getLoginFails());
		assertEquals(handheld.id, statistics.getNodeId());

		final NodeNotificationListener notifications = proxy.getDummyNodeListener();
		// This handle was never attached through NavNet, so the proxy has no id for it.
		final NodeHandle silent = new NodeHandle();
		notifications.nodeNotificationCallback(silent, 1);
		Classroom.await(() -> proxy.getStatisticalMap(null).get(silent) != null);
		assertEquals(1, proxy.getStatisticalMap(null).get(silent).getConnectionFails());
		// The failed connection is recorded under the handle with no node id.
		assertNull(proxy.getStatisticalMap(null).get(silent).getNodeId());
		assertTrue(proxy.getConnectedNodes().length > 0);
	}
}
