/*
 * Runs the connection check against a local SharePoint server, started once for the class with
 * user alice, password secret and one list, Documents. Each test compares the outcome text of NTLM
 * and Kerberos logins.
 */
package com.tibco.bw.sharedresource.sharepoint.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.palette.bw6.sharepoint.exception.SPPluginException;
import com.tibco.palette.bw6.sharepoint.ws.client.SPConnection;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SharePointServer;

public class SharePointConnectionTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static SharePointServer server;
	private static String site;

	@BeforeClass
	public static void startServer() throws Exception {
		// The site URL uses getPort, not the 0 passed in.
		server = new SharePointServer(0, "alice", "secret", folder.getRoot(), Arrays.asList("Documents"));
		site = "http://localhost:" + server.getPort() + "/";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Success becomes "connected" and an SPPluginException becomes its message, so each case is
	 * one string comparison; the Kerberos files are expected in the temporary folder.
	 */
	private static String fetch(String user, String password, String method, String list) {
		SPConnection connection = new SPConnection(site, user, password, method,
				new File(folder.getRoot(), "krb5.conf").getPath(), new File(folder.getRoot(), "login.conf").getPath());
		try {
			new SharePointConnectionResource().tryToConnectToServerByUsingFetchList(connection, list);
			return "connected";
		} catch (SPPluginException e) {
			return e.getMessage();
		}
	}

	@Test
	public void fetchListWithNtlm() {
		// CONTOSO goes as the NTLM domain and alice as the user.
		assertEquals("connected", fetch("CONTOSO\\alice", "secret", "NTLM", "Documents"));
		assertEquals("Could not fetch the SharePoint list Tasks: List does not exist on this site.",
				fetch("CONTOSO\\alice", "secret", "NTLM", "Tasks"));
		assertEquals("Could not connect to SharePoint, authentication failed: The server refused the credentials of CONTOSO\\alice",
				fetch("CONTOSO\\alice", "wrong", "NTLM", "Documents"));
	}

	@Test
	public void fetchListWithKerberos() {
		assertEquals("connected", fetch("alice", "secret", "Kerberos", "Documents"));
		// Only the prefix is checked, since the rest is the Kerberos login's own message.
		assertTrue(fetch("alice", "wrong", "Kerberos", "Documents").startsWith("Could not connect to SharePoint, authentication failed:"));
	}
}
