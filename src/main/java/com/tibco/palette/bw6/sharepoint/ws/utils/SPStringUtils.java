/*
 * Tells whether a string is null or has length zero.
 */
package com.tibco.palette.bw6.sharepoint.ws.utils;

public class SPStringUtils {

	public static boolean IsNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
