/* Stand-in for the host's logger: prints the level and the formatted message. */
package com.tibco.bw.sharedresource.runtime.configuration;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;

public class SharedResourceLogger {

	/**
	 * Always true here; the host's logger answers by its configured level.
	 */
	public boolean isDebugEnabled() {
		return true;
	}

	public void debug(BundleMessage message, Object... args) {
		log("DEBUG", message, args);
	}

	public void info(BundleMessage message, Object... args) {
		log("INFO", message, args);
	}

	public void error(BundleMessage message, Object... args) {
		log("ERROR", message, args);
	}

	protected void log(String level, BundleMessage message, Object... args) {
		System.out.println(level + " " + new LocalizedMessage(message, args));
	}
}
