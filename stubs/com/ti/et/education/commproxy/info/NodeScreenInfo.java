/*
 * Stand-in for the comm-proxy framework's NodeScreenInfo: a handheld's screen size and depth.
 */
package com.ti.et.education.commproxy.info;

import java.io.Serializable;

public class NodeScreenInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int height;
	private final int width;
	private final int bitsPerPixel;

	/**
	 * @param height the height in pixels
	 * @param width the width in pixels
	 * @param bitsPerPixel the bits per pixel
	 */
	public NodeScreenInfo(final int height, final int width, final int bitsPerPixel) {
		this.height = height;
		this.width = width;
		this.bitsPerPixel = bitsPerPixel;
	}

	/** @return the height in pixels */
	public int getHeight() {
		return height;
	}

	/** @return the width in pixels */
	public int getWidth() {
		return width;
	}

	/** @return the bits per pixel */
	public int getBitsPerPixel() {
		return bitsPerPixel;
	}
}
