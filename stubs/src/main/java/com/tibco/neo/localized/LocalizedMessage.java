/* Stand-in for the host's localized message API: a bundle message with its arguments. */
package com.tibco.neo.localized;

import java.text.MessageFormat;

public class LocalizedMessage {
	private final BundleMessage message;
	private final Object[] args;

	public LocalizedMessage(BundleMessage message, Object... args) {
		this.message = message;
		this.args = args;
	}

	public String getMessage() {
		return MessageFormat.format(message.getText(), args);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
