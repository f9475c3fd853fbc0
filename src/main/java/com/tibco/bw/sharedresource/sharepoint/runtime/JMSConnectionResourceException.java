/*
 * Signals a failure in the JMS connection shared resource's life cycle, carrying a localized
 * message and optionally the underlying cause to the SharedResourceLifeCycleFault base.
 */
package com.tibco.bw.sharedresource.sharepoint.runtime;

import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceLifeCycleFault;
import com.tibco.neo.localized.LocalizedMessage;

public class JMSConnectionResourceException extends SharedResourceLifeCycleFault {

	public JMSConnectionResourceException(LocalizedMessage resourceBundleMsg, Throwable cause) {
		super(resourceBundleMsg, cause);
	}
	
	/**
	 * Use this form when no underlying exception is available.
	 */
	public JMSConnectionResourceException(LocalizedMessage resourceBundleMsg) {
		super(resourceBundleMsg);
	}

}
