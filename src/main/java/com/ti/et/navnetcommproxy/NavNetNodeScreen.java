package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.ICommproxyNodeScreen;

import java.awt.image.BufferedImage;

/**
 * A handheld's screen, captured by NavNetCommProxy.getScreen.
 */
public class NavNetNodeScreen implements ICommproxyNodeScreen {

	private final BufferedImage image;

	/**
	 * @param image the screen
	 */
	public NavNetNodeScreen(final BufferedImage image) {
		this.image = image;
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}
}
