/*
 * Stand-in for the host's localized message API: fills a bundle class's public static
 * BundleMessage fields from the ResourceBundle named by its static BUNDLE_NAME.
 */
package com.tibco.neo.localized;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageBundle {

	public static void initializeMessages(Class<?> bundleClass) {
		try {
			String name = (String) bundleClass.getField("BUNDLE_NAME").get(null);
			ResourceBundle bundle = ResourceBundle.getBundle(name, Locale.ROOT, bundleClass.getClassLoader());
			for (Field field : bundleClass.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == BundleMessage.class) {
					field.set(null, new BundleMessage(field.getName(), bundle.getString(field.getName())));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
