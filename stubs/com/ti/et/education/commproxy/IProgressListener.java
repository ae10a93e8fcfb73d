/*
 * Stand-in for the comm-proxy framework's IProgressListener: the host's view of one operation.
 */
package com.ti.et.education.commproxy;

public interface IProgressListener {

	/**
	 * @return false to ask for the operation to be cancelled
	 */
	boolean progressUpdate(int progress, int maxProgress);

	/**
	 * @return true if the host cancelled the operation
	 */
	boolean hasBeenCancelled();

	/**
	 * @param error the message key of the error
	 */
	void setError(String error);

	/**
	 * @param detail the message key of a detail of the error
	 */
	void setErrorDetail(String detail);

	/**
	 * @param detail a number that details the error, such as the kilobytes missing
	 */
	void setErrorDetail(int detail);

	/**
	 * @param percentage the progress in percent
	 */
	void setProgressPercentage(int percentage);

	/**
	 * @param opSource the operation in progress, or null when it ends
	 */
	void setOpSource(Object opSource);
}
