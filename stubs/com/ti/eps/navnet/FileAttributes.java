/*
 * Stand-in for NavNet's FileAttributes: a file's size, date, flags and kind on a handheld.
 */
package com.ti.eps.navnet;

public class FileAttributes {

	protected long size;
	protected long date;
	protected int flags;
	protected boolean directory;

	/** @return the size in bytes */
	public long getSize() {
		return size;
	}

	/** @return the date, in seconds since 1970 */
	public long getDate() {
		return date;
	}

	/** @return the flags */
	public int getFlags() {
		return flags;
	}

	/** @return true for a folder */
	public boolean isDirectory() {
		return directory;
	}
}
