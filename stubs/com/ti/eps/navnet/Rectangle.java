/*
 * Stand-in for NavNet's Rectangle: a screen's size and depth.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

public class Rectangle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int width;
	private int height;
	private int bitsPerPixel;

	/** @return the width in pixels */
	public int getWidth() {
		return width;
	}

	/** @param width the width in pixels */
	public void setWidth(final int width) {
		this.width = width;
	}

	/** @return the height in pixels */
	public int getHeight() {
		return height;
	}

	/** @param height the height in pixels */
	public void setHeight(final int height) {
		this.height = height;
	}

	/** @return the bits per pixel */
	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	/** @param bitsPerPixel the bits per pixel */
	public void setBitsPerPixel(final int bitsPerPixel) {
		this.bitsPerPixel = bitsPerPixel;
	}
}
