/*
 * Stand-in for the comm-proxy framework's ICommproxyNodeScreen: a captured handheld screen.
 */
package com.ti.et.education.commproxy;

import java.awt.image.BufferedImage;

public interface ICommproxyNodeScreen {

	/**
	 * @return the screen as an image
	 */
	BufferedImage getImage();
}
