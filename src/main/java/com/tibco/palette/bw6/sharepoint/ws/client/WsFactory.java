package com.tibco.palette.bw6.sharepoint.ws.client;

import com.tibco.palette.bw6.sharepoint.ws.auth.kerberos.KerberosScheme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the SharePoint web service clients.
 */
public class WsFactory {

	private static final WsFactory INSTANCE = new WsFactory();

	private final Map<SPConnection, SPListsService> listsServices = new ConcurrentHashMap<SPConnection, SPListsService>();

	public static WsFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The Lists service of a connection; reuse says whether one already made for it may be returned.
	 */
	public SPListsService getSPListsService(SPConnection connection, boolean reuse)
			throws KerberosScheme.KeberosAuthFailedException {
		SPListsService service = reuse ? listsServices.get(connection) : null;
		if (service == null) {
			service = new SPListsService(connection);
			listsServices.put(connection, service);
		}
		return service;
	}
}
