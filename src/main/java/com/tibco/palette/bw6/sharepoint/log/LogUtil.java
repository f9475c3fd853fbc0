/*
 * Hands out one SharedResourceLogger, created when the class loads and shared by every caller.
 */
package com.tibco.palette.bw6.sharepoint.log;

import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceLogger;

/**
 * The palette's logger.
 */
public class LogUtil {

	private static final SharedResourceLogger LOGGER = new SharedResourceLogger();

	public static SharedResourceLogger getLogger() {
		return LOGGER;
	}
}
