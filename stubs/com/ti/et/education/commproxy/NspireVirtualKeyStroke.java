/*
 * Stand-in for the comm-proxy framework's NspireVirtualKeyStroke: one key press to send to a
 * handheld's key event service.
 */
package com.ti.et.education.commproxy;

public class NspireVirtualKeyStroke implements IEvent {

	/**
	 * Written to the key event service before each key event.
	 */
	public static final byte[] VIRTUAL_KEY_STROKE_EVENT_COMMAND = { 0x01 };

	private final int eventType;

	private final byte[] keyCode;

	/**
	 * @param eventType the event type
	 * @param keyCode the key code bytes
	 */
	public NspireVirtualKeyStroke(final int eventType, final byte[] keyCode) {
		this.eventType = eventType;
		this.keyCode = keyCode;
	}

	/** @return the event type */
	public int getEventType() {
		return eventType;
	}

	/** @return the key code bytes */
	public byte[] getKeyCode() {
		return keyCode;
	}
}
