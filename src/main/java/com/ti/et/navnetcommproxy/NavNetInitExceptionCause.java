package com.ti.et.navnetcommproxy;

/**
 * Why NavNetCommProxy.init failed.
 */
public enum NavNetInitExceptionCause {
	/** NavNet could not start its server. */
	NAVNET_LIB_UNABLE_TO_START_SERVER,
	/** An incompatible NavNet is already running. */
	NAVNET_LIB_INCOMPATIBLE_VERSION_RUNNING,
	/** The temporary folder for incoming files cannot be used. */
	TMP_FOLDER_NOT_ACCESSIBLE
}
