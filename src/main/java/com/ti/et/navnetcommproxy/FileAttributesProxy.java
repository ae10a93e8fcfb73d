package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.FileAttributes;

import java.nio.charset.StandardCharsets;

/**
 * NavNet file attributes together with the entry's name, as enumDirectory lists them.
 */
public class FileAttributesProxy extends FileAttributes {

	private String name;

	private byte[] nameAsBytes;

	/**
	 * @param size the size in bytes
	 */
	public void setSize(final long size) {
		this.size = size;
	}

	/**
	 * @param isDirectory true for a folder
	 */
	public void setIsDirectory(final boolean isDirectory) {
		this.directory = isDirectory;
	}

	/**
	 * @param date the date, as NavNet gives it
	 */
	public void setDate(final long date) {
		this.date = date;
	}

	/**
	 * @param flags the flags, as NavNet gives them
	 */
	public void setFlags(final int flags) {
		this.flags = flags;
	}

	/**
	 * @param name the entry's name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param nameAsBytes the entry's name as NavNet gives it: UTF-8, ended by a NUL
	 */
	public void setNameAsBytes(final byte[] nameAsBytes) {
		this.nameAsBytes = nameAsBytes;
	}

	/**
	 * @return the name set, or else the name bytes decoded as UTF-8 up to the first NUL
	 */
	public String getName() {
		if (name == null && nameAsBytes != null) {
			int length = 0;
			while (length < nameAsBytes.length && nameAsBytes[length] != 0) {
				length++;
			}
			return new String(nameAsBytes, 0, length, StandardCharsets.UTF_8);
		}
		return name;
	}
}
