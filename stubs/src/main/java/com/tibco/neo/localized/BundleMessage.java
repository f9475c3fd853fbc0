/* Stand-in for the host's localized message API: a message key and its text from a bundle. */
package com.tibco.neo.localized;

public class BundleMessage {
	private final String key;
	private final String text;

	public BundleMessage(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
