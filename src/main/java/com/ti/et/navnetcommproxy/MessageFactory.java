package com.ti.et.navnetcommproxy;

import java.io.ByteArrayOutputStream;

/**
 * Builds the messages for a handheld's message service (port 16465): a command byte, then a
 * state byte where there is a state.
 */
public final class MessageFactory {

	private static final byte NAV_TRANSFER_STATE = (byte) 0x3A;
	private static final byte NAV_BLINK_ON = (byte) 0x52;
	private static final byte NAV_BLINK_OFF = (byte) 0x53;

	private static final byte TRANSFER_START = (byte) 0x00;
	private static final byte TRANSFER_STOP = (byte) 0x01;
	private static final byte TRANSFER_FINISHED = (byte) 0x02;

	private MessageFactory() {
	}

	/**
	 * @return the message that a transfer starts
	 */
	public static ByteArrayOutputStream createTransferStartStateMessage() {
		return createMessage(NAV_TRANSFER_STATE, TRANSFER_START);
	}

	/**
	 * @return the message that a transfer stops
	 */
	public static ByteArrayOutputStream createTransferStopStateMessage() {
		return createMessage(NAV_TRANSFER_STATE, TRANSFER_STOP);
	}

	/**
	 * @return the message that a transfer finished
	 */
	public static ByteArrayOutputStream createTransferFinishedStateMessage() {
		return createMessage(NAV_TRANSFER_STATE, TRANSFER_FINISHED);
	}

	/**
	 * @return the message that makes the handheld blink
	 */
	public static ByteArrayOutputStream createBlinkONMessage() {
		return createMessage(NAV_BLINK_ON);
	}

	/**
	 * @return the message that stops the handheld blinking
	 */
	public static ByteArrayOutputStream createBlinkOFFMessage() {
		return createMessage(NAV_BLINK_OFF);
	}

	private static ByteArrayOutputStream createMessage(final byte... bytes) {
		final ByteArrayOutputStream message = new ByteArrayOutputStream(bytes.length);
		message.write(bytes, 0, bytes.length);
		return message;
	}
}
