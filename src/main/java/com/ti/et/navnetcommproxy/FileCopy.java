package com.ti.et.navnetcommproxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files on this machine.
 */
public final class FileCopy {

	private FileCopy() {
	}

	/**
	 * Copies source over destination.
	 *
	 * @throws IOException when the copy fails
	 */
	public static void copy(final File source, final File destination) throws IOException {
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
