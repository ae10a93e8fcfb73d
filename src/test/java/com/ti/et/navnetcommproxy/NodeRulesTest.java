/*
 * Checks node-id equality, hashing and display; reading CAS or non-CAS from an electronic id,
 * including odd-length ids; and decoding 16-bit colour screens. Handhelds are attached with
 * Classroom.info, built from an id, two type arguments and the bits per pixel.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.navnet.NavNet;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Node ids, the CAS prefixes of their info, and colour screens.
 */
class NodeRulesTest {

	@Test
	void nodeIdsCompareAndShowTheirBytes() {
		final NavNetNodeID id = new NavNetNodeID((byte) 14, new byte[] { 0x01, 0x02 });
		// Equality ignores the type byte (14 against 15); only the electronic id bytes count.
		assertEquals(id, new NavNetNodeID((byte) 15, new byte[] { 0x01, 0x02 }));
		assertNotEquals(id, new NavNetNodeID((byte) 14, new byte[] { 0x01, 0x03 }));
		// Equal ids differ in their type byte, so the hash cannot depend on it; bytes 01 02 give
		// 0x12.
		assertEquals(0x12, id.hashCode());
		final NavNetNodeID shown = new NavNetNodeID((byte) 14, new byte[] { 0x0C, (byte) 0xFF });
		assertEquals("0c ff", shown.toString());
		// toString gives lowercase hex pairs separated by spaces. The display string is uppercase
		// with no separator and drops the leading zero: 0C FF becomes CFF.
		assertEquals("CFF", shown.getIDDisplayString());
	}

	@Test
	void electronicIdsGiveCasPrefixesAndOddLengthIds() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final NavNetNodeInfo cas = (NavNetNodeInfo) proxy.getNodeInfoCached(Classroom.attach().id);
		// The default id from Classroom.attach reads as CAS.
		assertTrue(cas.isCAS());
		assertFalse(cas.isNON_CAS());
		final Classroom.Handheld nonCas = Classroom.attach(Classroom.info("0E00000000000001", 14, 3, 4), 1);
		assertTrue(((NavNetNodeInfo) proxy.getNodeInfoCached(nonCas.id)).isNON_CAS());
		final Classroom.Handheld odd = Classroom.attach(Classroom.info("ABC", 14, 3, 4), 1);
		// An odd-length id gets a leading zero before it is split into bytes: ABC becomes 0A BC.
		assertEquals(new NavNetNodeID((byte) 14, new byte[] { 0x0A, (byte) 0xBC }), odd.id);
		final NavNetNodeInfo neither = (NavNetNodeInfo) proxy.getNodeInfoCached(odd.id);
		assertFalse(neither.isCAS() || neither.isNON_CAS());
	}

	@Test
	void colourScreensAreReadAsRgb565() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		final Classroom.Handheld handheld = Classroom.attach(Classroom.info(Classroom.electronicId(), 15, 3, 16), 1);
		final byte[] screen = NavNet.getScreen(handheld.handle);
		screen[0] = 0x1F;
		screen[1] = (byte) 0xF8;
		final BufferedImage image = proxy.getScreen(handheld.id, true).getImage();
		assertEquals(BufferedImage.TYPE_USHORT_565_RGB, image.getType());
		// Pixels are read low byte first, so the bytes 1F F8 make the 565 value 0xF81F.
		assertEquals(0xF81F, image.getRaster().getDataBuffer().getElem(0));
	}
}
