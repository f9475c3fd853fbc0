package com.tibco.bw.sharedresource.sharepoint.runtime.exception;

import com.tibco.bw.sharedresource.runtime.configuration.SharedResourceLifeCycleFault;
import com.tibco.neo.localized.LocalizedMessage;

/**
 * Lifecycle fault raised when the SharePoint connection resource cannot be built.
 */
public class SharePointPluginSRException extends SharedResourceLifeCycleFault {

	public SharePointPluginSRException(LocalizedMessage resourceBundleMsg, Throwable cause) {
		super(resourceBundleMsg, cause);
	}
}
