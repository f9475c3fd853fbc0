/*
 * Holds the localized messages for logging and reporting SharePoint shared resource life-cycle
 * events and errors. Each public static field is filled in by the static block when the class
 * first loads, so the fields are unset before that.
 */
package com.tibco.bw.sharedresource.sharepoint.runtime;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Message bundle for the SharePoint shared resource runtime.
 */
public class RuntimeMessageBundle extends MessageBundle {

	/**
	 * Base name of the resource bundle that backs these messages.
	 */
	public static final String BUNDLE_NAME = "com.tibco.bw.sharedresource.sharepoint.runtime.Resources";

	/**
	 * Constructor
	 */
	public RuntimeMessageBundle() {
		super();
	}
	
	/**
	 * Debug-level messages for the create, update, delete, stop and start transitions and for
	 * creating a JMS session.
	 */
	public static BundleMessage DEBUG_CREATE_SHAREDRESOURCE;
	public static BundleMessage DEBUG_UPDATE_SHAREDRESOURCE;
	public static BundleMessage DEBUG_DELETE_SHAREDRESOURCE;
	public static BundleMessage DEBUG_STOP_SHAREDRESOURCE;
	public static BundleMessage DEBUG_START_SHAREDRESOURCE;
	public static BundleMessage DEBUG_JMS_CREATE_SESSION;

	/**
	 * The remaining fields are error messages for failed creation, password decryption and reading
	 * configuration files.
	 */
	public static BundleMessage DEBUG_CREATE_SHAREDRESOURCE_KERBEROSTMPFILE;
	public static BundleMessage ERROR_CREATE_SHAREDRESOURCE_FAILED;
	public static BundleMessage ERROR_GET_DECRYPTED_PWD_VALUE;
	public static BundleMessage ERROR_SR_LIFECYCLE_KRB5_FILE_READ_ERROR;
	public static BundleMessage ERROR_SR_LIFECYCLE_LOGIN_FILE_READ_ERROR;
	
	static {
		// initializes static fields with string from resource bundle
		MessageBundle.initializeMessages(RuntimeMessageBundle.class);
	}
}
