package com.tibco.palette.bw6.sharepoint.exception;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;

/**
 * Unchecked failure of a SharePoint palette operation, with a localized message.
 */
public class SPPluginException extends RuntimeException {

	public SPPluginException(BundleMessage message, Object[] args) {
		super(new LocalizedMessage(message, args).getMessage());
	}
}
