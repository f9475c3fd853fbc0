package com.tibco.palette.bw6.sharepoint.ws.client;

/**
 * How to reach a SharePoint site: its URL, the user (DOMAIN\\user for NTLM) and password, the
 * authentication method ("NTLM" or "Kerberos") and, for Kerberos, the krb5.conf and login.conf files.
 */
public class SPConnection {
	private final String siteUrl;
	private final String userName;
	private final String password;
	private final String authenticationMethod;
	private final String krb5ConfigurationFile;
	private final String loginConfigurationFile;

	public SPConnection(String siteUrl, String userName, String password, String authenticationMethod,
			String krb5ConfigurationFile, String loginConfigurationFile) {
		this.siteUrl = siteUrl;
		this.userName = userName;
		this.password = password;
		this.authenticationMethod = authenticationMethod;
		this.krb5ConfigurationFile = krb5ConfigurationFile;
		this.loginConfigurationFile = loginConfigurationFile;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getAuthenticationMethod() {
		return authenticationMethod;
	}

	public String getKrb5ConfigurationFile() {
		return krb5ConfigurationFile;
	}

	public String getLoginConfigurationFile() {
		return loginConfigurationFile;
	}
}
