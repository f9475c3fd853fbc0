/*
 * Declares the palette's localized messages as static BundleMessage fields. The static block,
 * which runs when the class is first loaded, passes this class to
 * MessageBundle.initializeMessages, and BUNDLE_NAME names the resource bundle.
 */
package com.tibco.palette.bw6.sharepoint.resources;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Message bundle shared by the SharePoint palette.
 */
public class SharedMessageBundle extends MessageBundle {

	public static final String BUNDLE_NAME = "com.tibco.palette.bw6.sharepoint.resources.Resources";

	public static BundleMessage INFO_CONNECT_SUCCEED;
	public static BundleMessage ERROR_CONNECT_FAIL;
	public static BundleMessage ERROR_FETCH_LIST;
	public static BundleMessage DEBUG_JMS_PARAMETERS;
	public static BundleMessage DEBUG_JMS_CONNECTION_INSTANCE;
	public static BundleMessage ERROR_JMS_SR_LIFECYCLE_ERROR_FORMAT;

	static {
		MessageBundle.initializeMessages(SharedMessageBundle.class);
	}
}
