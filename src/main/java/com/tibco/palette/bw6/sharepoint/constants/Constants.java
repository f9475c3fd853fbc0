package com.tibco.palette.bw6.sharepoint.constants;

/**
 * Constants of the SharePoint palette.
 */
public class Constants {

	/**
	 * Lower-case suffixes of the certificate files in a JMS SSL trusted certificates folder.
	 */
	public static final String[] JMS_SSL_CERTIFICATION_SUFIX_ARRAY = {".pem", ".cer", ".crt", ".der"};
}
