/*
 * Stand-in for the comm-proxy framework's FileUtils: file name and copy helpers.
 */
package com.ti.et.education.commproxy.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * @param fileName a file name or path
	 * @return the extension with its dot ("a.tns" gives ".tns"), or "" when there is none
	 */
	public static String getExtension(final String fileName) {
		final String name = new File(fileName).getName();
		final int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * Copies a file over the destination.
	 *
	 * @throws FileNotFoundException when the source is missing
	 * @throws IOException when the copy fails
	 */
	public static void filecopy(final File source, final File destination) throws FileNotFoundException, IOException {
		if (!source.isFile()) {
			throw new FileNotFoundException(source.getPath());
		}
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
