package com.ti.et.navnetcommproxy;

/**
 * NavNetCommProxy.init failed; the cause says why.
 */
public class NavNetInitException extends Exception {

	private static final long serialVersionUID = 1L;

	private final NavNetInitExceptionCause navNetInitExceptionCause;

	/**
	 * @param navNetInitExceptionCause why init failed
	 */
	public NavNetInitException(final NavNetInitExceptionCause navNetInitExceptionCause) {
		super(String.valueOf(navNetInitExceptionCause));
		this.navNetInitExceptionCause = navNetInitExceptionCause;
	}

	/**
	 * @return why init failed
	 */
	public NavNetInitExceptionCause getNavNetInitExceptionCause() {
		return navNetInitExceptionCause;
	}
}
