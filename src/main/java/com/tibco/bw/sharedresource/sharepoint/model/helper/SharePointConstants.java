package com.tibco.bw.sharedresource.sharepoint.model.helper;

import javax.xml.namespace.QName;

/**
 * Constants of the SharePoint connection shared resource model.
 */
public class SharePointConstants {

	public static final QName SHAREPOINTCONNECTION_QNAME = new QName("com.tibco.bw.sharedresource.sharepoint", "SharePointConnection");
}
