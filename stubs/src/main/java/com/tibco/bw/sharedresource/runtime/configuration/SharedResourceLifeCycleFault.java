/* Stand-in for the host's shared resource API: a lifecycle failure with a localized message. */
package com.tibco.bw.sharedresource.runtime.configuration;

import com.tibco.neo.localized.LocalizedMessage;

public class SharedResourceLifeCycleFault extends Exception {

	public SharedResourceLifeCycleFault(LocalizedMessage message, Throwable cause) {
		super(message.getMessage(), cause);
	}

	public SharedResourceLifeCycleFault(LocalizedMessage message) {
		super(message.getMessage());
	}
}
