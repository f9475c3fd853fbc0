/*
 * Adds Kerberos to httpclient's Negotiate scheme. login runs a JAAS login from the connection's
 * files and credentials and returns the resulting Subject. Each KerberosScheme built on that
 * Subject makes its tokens while running as it, so the Subject's Kerberos tickets are used.
 */
package com.tibco.palette.bw6.sharepoint.ws.auth.kerberos;

import com.tibco.palette.bw6.sharepoint.ws.client.SPConnection;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.SPNegoScheme;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * SPNEGO (Negotiate) for httpclient, with the tokens made under the Subject of a JAAS Kerberos login.
 */
public class KerberosScheme extends SPNegoScheme {

	/**
	 * The entry of the login.conf file that the login uses.
	 */
	public static final String LOGIN_ENTRY = "com.sun.security.jgss.krb5.initiate";

	private final Subject subject;

	public KerberosScheme(Subject subject) {
		// Strips the port from the server name used for the service principal, and does not
		// resolve the host to its canonical name.
		super(true, false);
		this.subject = subject;
	}

	/**
	 * The Kerberos login failed, or the server refused the Kerberos token.
	 */
	public static class KeberosAuthFailedException extends Exception {
		public KeberosAuthFailedException(String message) {
			super(message);
		}
	}

	/**
	 * Logs the connection's user in with its password, by the connection's login.conf and krb5.conf.
	 */
	public static Subject login(SPConnection connection) throws KeberosAuthFailedException {
		// A JVM-wide system property, so it affects every Kerberos use in the process, not only
		// this connection.
		System.setProperty("java.security.krb5.conf", connection.getKrb5ConfigurationFile());
		try {
			Configuration configuration = Configuration.getInstance("JavaLoginConfig",
					new java.security.URIParameter(new File(connection.getLoginConfigurationFile()).toURI()));
			// A null Subject makes the LoginContext create a new one; the handler answers the
			// login module's name and password prompts from the connection.
			LoginContext login = new LoginContext(LOGIN_ENTRY, null, (Callback[] callbacks) -> {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(connection.getUserName());
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(connection.getPassword().toCharArray());
					}
				}
			}, configuration);
			login.login();
			return login.getSubject();
		} catch (GeneralSecurityException e) {
			// Login failures arrive as LoginException, a GeneralSecurityException; only the
			// message is kept.
			throw new KeberosAuthFailedException(e.getMessage());
		}
	}

	@Override
	protected byte[] generateGSSToken(byte[] input, Oid oid, String authServer, Credentials credentials)
			throws GSSException {
		try {
			return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> KerberosScheme.super
					.generateGSSToken(input, oid, authServer, credentials));
		} catch (PrivilegedActionException e) {
			// The action can throw only GSSException as a checked exception, so the wrapped cause
			// is cast back to it.
			throw (GSSException) e.getException();
		}
	}
}
